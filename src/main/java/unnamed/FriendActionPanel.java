/*
 * Runs one friend-list request for a target and reports the server's answer in a MessageBox.
 * Blacklisting the friend handler's selected entry, and summoning, first ask for confirmation;
 * every other type sends at once. update polls flags that the friend and mail handlers raise.
 * hasBase with baseType builds the result text; hasTeamNotice either shows a notice or forwards
 * key 22 to ChannelScreen. While done is true a request is in flight and paint shows a wait bar
 * instead of the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendActionPanel extends BasePanel2 {
    // 0 = add friend, 1 = add to blacklist, 2 = summon to self
    private byte type;
    private int targetId;
    private String targetName;
    private MessageBox dialog;
    private boolean showingDialog;
    private boolean done;

    public FriendActionPanel(byte type, int id, String name) {
        this.type = type;
        this.targetName = name;
        targetId = id;
        if (type == 1
                && MessageRouter.getFriendHandler().selected != null
                && MessageRouter.getFriendHandler().selected.id == id) {
            dialog = new MessageBox();
            dialog.setArrowMessage("此人为你的推荐人，拉黑将取消对他的返利，确定拉入黑名单？");
            showingDialog = true;
            return;
        }
        if (type == 2) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("你确定要将【").append(targetName).append("】召唤到你身边?");
            dialog = new MessageBox();
            dialog.setArrowMessage(buffer.toString());
            showingDialog = true;
            return;
        }
        // hasBase is cleared before sending so that a flag left over from an earlier reply is not
        // taken as the answer to this request.
        MessageRouter.getFriendHandler().hasBase = false;
        MessageRouter.getFriendHandler().sendRequestWithText(type, id, name);
        done = true;
    }

    public final void update() {
        // Each reply is consumed once by clearing the flag. Setting done to false makes paint and
        // handleInput switch from the wait bar to the new dialog.
        if (MessageRouter.getFriendHandler().hasBase) {
            done = false;
            MessageRouter.getFriendHandler().hasBase = false;
            byte result = MessageRouter.getFriendHandler().baseType;
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                buffer.append("已将");
                buffer.append(MarkupText.itemTextTag(16315392, targetName));
                buffer.append(type == 0 ? "加为好友。" : "加入黑名单。");
                // A successful blacklist of the selected referrer also clears selected locally and
                // appends a line saying there is now no referrer.
                if (type == 1
                        && MessageRouter.getFriendHandler().selected != null
                        && MessageRouter.getFriendHandler().selected.id == targetId) {
                    MessageRouter.getFriendHandler().selected = null;
                    buffer.append("已取消【").append(targetName).append("】的推荐人资格，目前您没有推荐人。");
                }
                // The listener is notified only when the result is 0. Results outside 0 to 4 leave
                // the buffer empty, and the box is still shown.
                if (listener != null) {
                    listener.onClose();
                }
            } else if (result == 1) {
                buffer.append("不能加自己为好友。");
            } else if (result == 2) {
                buffer.append("不能把自己加入黑名单。");
            } else if (result == 3) {
                buffer.append(MarkupText.itemTextTag(16315392, targetName));
                buffer.append("已经是你的好友，无须重复操作。");
            } else if (result == 4) {
                buffer.append(MarkupText.itemTextTag(16315392, targetName));
                buffer.append("已经在你的黑名单中，无须重复操作。");
            }
            dialog = new MessageBox();
            dialog.setOkMessage(buffer.toString());
        }
        if (MessageRouter.getMailHandler().hasTeamNotice) {
            done = false;
            MessageRouter.getMailHandler().hasTeamNotice = false;
            if (MessageRouter.getMailHandler().teamNoticeType == 0) {
                dialog = new MessageBox();
                dialog.setOkMessage(MessageRouter.getMailHandler().teamNotice);
            } else if (MessageRouter.getMailHandler().teamNoticeType == 1) {
                ChannelScreen.getInstance().onKey(22);
            }
        }
    }

    public final void paint(Graphics g) {
        // In the type 0 path the constructor leaves dialog null but sets done, so the wait bar is
        // drawn until a reply arrives.
        if (showingDialog || !done) {
            dialog.draw(g);
        } else {
            ScreenPainter.drawWaitBarLeft(g);
        }
    }

    public final KeyResult handleInput(int key) {
        if (showingDialog) {
            KeyResult result = dialog.handleKey2(key);
            // Any nonzero code from the confirm box is returned unchanged; only code 0 goes on to
            // send the request.
            if (result.code != 0) {
                return result;
            }
            // Summon goes through the mail handler's join-team request, clearing hasTeamNotice
            // first so that only its own reply is read. The other types resend the friend request.
            if (type == 2) {
                MessageRouter.getMailHandler().hasTeamNotice = false;
                MessageRouter.getMailHandler().sendJoinTeamRequest(targetId);
            } else {
                MessageRouter.getFriendHandler().hasBase = false;
                MessageRouter.getFriendHandler().sendRequestWithText(type, targetId, targetName);
            }
            showingDialog = false;
            done = true;
        } else if (done) {
            return new KeyResult(2);
        }
        // After a confirmation, the same key is passed once more to the confirm box and its result
        // is returned.
        return dialog.handleKey2(key);
    }
}
