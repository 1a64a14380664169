/*
 * Lets the user browse an ItemBag with a Cursor and pick one item, optionally with a quantity.
 * Three modes share the screen: the cursor alone, a detail MessageBox while active is set, and the
 * shared AmountInput while showingPanel is set. Confirming the detail box either copies the item
 * into selectedItem at once or, for a protected item when closeOnDone is set, opens the amount
 * input first. A code 0 result from handleInput means selectedItem is ready for the caller to read
 * through getSelectedItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelScreen extends BasePanel2
{
    protected Cursor form;
    protected ItemBag gameContext;
    protected boolean active;
    private boolean showingPanel;
    protected MessageBox subDialog;
    private Item2 selectedItem;
    private boolean resultPending;
    private boolean closeOnDone;

    public PanelScreen(final ItemBag gameContext, final boolean closeOnDone)
    {
        this.gameContext = gameContext;
        (this.form = new Cursor(gameContext, false)).setActive(true);
        this.active = false;
        this.closeOnDone = closeOnDone;
    }

    public PanelScreen(final ItemBag gameContext)
    {
        this(gameContext, true);
    }

    public final ItemBag getContext()
    {
        return this.gameContext;
    }

    public final void deactivate()
    {
        this.form.setActive(false);
    }

    @Override
    public final void update()
    {
    }

    @Override
    public void paint(final Graphics painter)
    {
        this.form.draw(painter);
        if (this.active)
        {
            this.subDialog.draw(painter);
        }
        else if (this.showingPanel)
        {
            AmountInput.getInstance().draw(painter);
        }
    }

    public final void setResultPending(final boolean resultPending)
    {
        this.resultPending = true;
    }

    public final Item2 getSelectedItem()
    {
        return this.selectedItem;
    }

    @Override
    public KeyResult handleInput(final int keyCode)
    {
        if (this.active)
        {
            final KeyResult kr = this.subDialog.handleKey2(keyCode);
            if (kr.code == 0)
            {
                final Item2 poiBean = this.gameContext.get(this.form.getSelectedIndex());
                // An unprotected item is copied unchanged and the dialog's code 0 is passed up.
                if (!poiBean.isProtected())
                {
                    this.selectedItem = this.gameContext.get(this.form.getSelectedIndex()).copy();
                    return kr;
                }
                // When closeOnDone is false, a protected item skips the amount input and gets kind
                // 1.
                if (!this.closeOnDone)
                {
                    this.selectedItem = this.gameContext.get(this.form.getSelectedIndex()).copy();
                    this.selectedItem.setKind(1);
                    return kr;
                }
                // After setResultPending, the range is fixed to exactly the item's kind, so kind 5
                // allows only 5. Otherwise any value from 1 to 5 is allowed.
                if (this.resultPending)
                {
                    AmountInput.getInstance().setRange(poiBean.getKind(), poiBean.getKind());
                }
                else
                {
                    AmountInput.getInstance().setRange(1, poiBean.getKind());
                }
                // Hands input from the detail box to the amount input.
                this.active = false;
                this.showingPanel = true;
            }
            else if (kr.code == 1)
            {
                this.active = false;
            }
        }
        else if (this.showingPanel)
        {
            final KeyResult kr = AmountInput.getInstance().handleKey2(keyCode);
            if (kr.code == 0)
            {
                final int value = AmountInput.getInstance().getValue();
                // A value of zero or less keeps the amount input open and returns code 2.
                if (value <= 0)
                {
                    return new KeyResult(2);
                }
                this.selectedItem = this.gameContext.get(this.form.getSelectedIndex()).copy();
                // The chosen quantity is stored on the selected item through setKind.
                this.selectedItem.setKind(value);
                return kr;
            }
            else if (kr.code == 1)
            {
                // With active already false, cancelling the amount input returns to the cursor.
                this.showingPanel = false;
            }
        }
        else
        {
            final KeyResult kr = this.form.handleKey(keyCode);
            if (kr.code == 0)
            {
                final Item2 poiBean = this.gameContext.get(this.form.getSelectedIndex());
                (this.subDialog = new MessageBox()).setArrowMessageWithStyle(poiBean.describe().toString(), (byte)1);
                this.active = true;
            }
            else if (kr.code == 1)
            {
                // Code 1 from the cursor is passed up so the caller can close this screen.
                return kr;
            }
        }
        return new KeyResult(2);
    }
}
