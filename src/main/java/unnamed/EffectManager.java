/*
 * Holds the list of active prompt effects and routes keys, timing and drawing to them in list
 * order. updateEffects offers a key to each eligible effect and stops at the first one that
 * handles it. render stops at the first draw that returns true. Which effects take part depends on
 * each effect's kind and on the state and interact mode kept by GameStateManager. updateAll
 * expires timed entries and refreshes the rest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {
    private static EffectManager instance;

    public static final EffectManager getInstance() {
        if (instance == null)
            instance = new EffectManager();
        return instance;
    }

    /**
     * Stores PromptScreen objects; getEffectAt casts each entry back on read.
     */
    private ByteList effects = new ByteList(5, 1);
    /**
     * Time of the previous updateEffects call. It starts at 0, so the first call always counts as
     * a slow one.
     */
    private long lastTickTime;
    private int frameLoad;
    /**
     * Once set, the call rate check is skipped from then on; nothing in this class clears it.
     */
    private boolean throttled;

    public final void clear() {
        effects.clear();
    }

    /**
     * Walks backwards so that removeAt does not shift an unvisited entry into the current index.
     * Effects of kind 0, 8 or 11, or of sub type 7, are kept; all others are dropped.
     */
    public final void removeFinished() {
        int count = effects.size();
        for (int i = count - 1; i >= 0; i--) {
            if ((getEffectAt(i).getKind() != 8)
                    && (getEffectAt(i).getKind() != 0)
                    && (getEffectAt(i).getSubType() != 7)
                    && (getEffectAt(i).getKind() != 11))
                effects.removeAt(i);
        }
    }

    public final void addEffect(PromptScreen effect) {
        effects.add(effect);
    }

    /**
     * Returns the first effect whose priority is 1, or null.
     */
    public final PromptScreen findEffectByType(byte type) {
        for (int i = 0; i < effects.size(); i++) {
            if (getEffectAt(i).getPriority() == 1)
                return getEffectAt(i);
        }
        return null;
    }

    /**
     * Returns the first effect with priority 3 and sub type 1, or null.
     */
    public final PromptScreen findEffectByTypeAndKind(byte type, byte kind) {
        for (int i = 0; i < effects.size(); i++) {
            if ((getEffectAt(i)).getPriority() != 3)
                continue;
            if ((getEffectAt(i)).getSubType() != 1)
                continue;
            return getEffectAt(i);
        }
        return null;
    }

    private PromptScreen getEffectAt(int index) {
        return (PromptScreen) effects.get(index);
    }

    /**
     * Returns the redraw flag of the first effect that handles keyCode, or false when none does.
     */
    public final boolean updateEffects(int keyCode) {
        if (!throttled) {
            long now = System.currentTimeMillis();
            long delta = (now - lastTickTime);
            // Calls closer than 50 ms apart raise frameLoad and slower ones lower it toward 0. Ten
            // fast calls in a row from zero reach 10, latch throttled and reset the base handler.
            if (delta < 50L) {
                frameLoad++;
                if (frameLoad >= 10) {
                    throttled = true;
                    MessageRouter.getBaseHandler().reset();
                }
            } else if (frameLoad > 0)
                frameLoad--;
            lastTickTime = now;
        }
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                PromptScreen effect;
                // Kind 11 effects receive keys in every state. A kind 11 effect of sub type 12
                // outside state 1 ends dispatch, so the effects after it get nothing.
                if ((effect = getEffectAt(i)).getKind() == 11) {
                    if ((effect.getSubType() == 12)
                            && (GameStateManager.getInstance().getState() != 1))
                        return false;
                    boolean handled = effect.handleKey(keyCode);
                    // A finished effect is removed and i is stepped back, so the entry that slides
                    // into its place is not skipped. Its handled result still decides the return
                    // value.
                    if (effect.finished) {
                        effects.removeAt(i);
                        i--;
                    }
                    if (handled)
                        return effect.redraw;
                } else {
                    // State 2 routes keys only to kinds 7 and 9.
                    if (GameStateManager.getInstance().getState() == 2) {
                        if ((effect.getKind() == 7)
                                || (effect.getKind() == 9)) {
                            boolean handled = effect.handleKey(keyCode);
                            if (effect.finished) {
                                effects.removeAt(i);
                                i--;
                            }
                            if (handled)
                                return effect.redraw;
                        }
                    } else if (GameStateManager.getInstance().getState() == 1) {
                        // In state 1 with interact mode 0, every kind except 7 and 9 gets keys;
                        // with any other interact mode, only kind 7 does.
                        if (GameStateManager.getInstance().getInteractMode() == 0) {
                            if ((effect.getKind()) != 7 && effect.getKind() != 9) {
                                boolean handled = effect.handleKey(keyCode);
                                if (effect.finished) {
                                    effects.removeAt(i);
                                    i--;
                                }
                                if (handled)
                                    return effect.redraw;
                            }
                        } else if (effect.getKind() == 7) {
                            boolean handled = effect.handleKey(keyCode);
                            if (effect.finished) {
                                effects.removeAt(i);
                                i--;
                            }
                            if (handled)
                                return effect.redraw;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final void updateAll() {
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                PromptScreen effect = getEffectAt(i);
                // A zero timestamp means no time limit. Whole elapsed seconds are compared with
                // worldId. With worldId 10, an effect started 10999 ms ago gives 10 and stays; at
                // 11000 ms it gives 11, and a kind 11 sub type 11 effect is removed without a
                // final refresh. Other kinds are refreshed as usual.
                if (effect.timestamp != 0L) {
                    if (((System.currentTimeMillis() - effect.timestamp) / 1000L) > effect.worldId) {
                        if (effect.getKind() == 11 && effect.subType == 11) {
                            effect.timestamp = 0L;
                            effects.removeAt(i);
                            i--;
                            continue;
                        }
                    }
                }

                effect.refresh();
            }
        }
    }

    /**
     * Mode 7 draws only kinds 7 and 9. Any other mode draws the remaining kinds, and only while
     * interact mode is 0. Kind 11 is drawn in every mode, with the same sub type 12 cutoff as key
     * dispatch.
     */
    public final void render(Graphics g, byte mode) {
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                PromptScreen effect;
                if ((effect = getEffectAt(i)).getKind() == 11) {
                    if ((effect.getSubType() == 12)
                            && (GameStateManager.getInstance().getState() != 1))
                        return;
                    if (effect.draw(g))
                        return;
                } else if (mode == 7) {
                    if ((effect.getKind() == 7) || (effect.getKind() == 9)) {
                        if (effect.draw(g))
                            return;
                    }
                } else {
                    if ((effect.getKind() != 7)
                            && (effect.getKind() != 9)
                            && (GameStateManager.getInstance()
                            .getInteractMode() == 0)) {
                        if (effect.draw(g))
                            return;
                    }
                }
            }
        }
    }

    public final void removeEffect(PromptScreen effect) {
        effects.remove(effect);
    }

    /**
     * Removes only the first effect whose priority equals type.
     */
    public final void removeEffectByType(byte type) {
        for (int i = 0; i < effects.size(); i++) {
            if ((getEffectAt(i)).getPriority() == type) {
                effects.removeAt(i);
                return;
            }
        }
    }

    /**
     * Removes the first effect with priority 2 and sub type 1.
     */
    public final void removeEffectByTypeAndKind(byte type, byte kind) {
        for (int i = 0; i < effects.size(); i++) {
            if ((getEffectAt(i).getPriority() != 2))
                continue;
            if ((getEffectAt(i).getSubType() != 1))
                continue;
            effects.removeAt(i);
            return;
        }
    }
}
