/*
 * Asks the player to confirm a team conversion, sends the request and shows the answer. Keys go to
 * the dialog until it returns code 0; that sends message 98 through the mail handler and switches
 * to waiting. update polls that handler's hasStatus and puts its statusText into the same dialog,
 * after which keys go to the dialog again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamConfirmForm
extends BasePanel2 {
    private MessageBox dialog;
    private TeamPacketHandler session = MessageRouter.getMailHandler();
    private boolean confirming;
    private boolean done;

    public TeamConfirmForm() {
        this.dialog = new MessageBox();
        this.dialog.setArrowMessage("确认要转为团队？");
        this.confirming = true;
    }

    public final KeyResult handleInput(int n) {
        if (this.confirming) {
            KeyResult keyResult;
            // Any nonzero dialog result is passed back unchanged and sends nothing.
            if ((keyResult = this.dialog.handleKey2(n)).code != 0) {
                return keyResult;
            }
            this.confirming = false;
            // Cleared before sending so that only a status arriving after this request ends the
            // wait.
            this.session.hasStatus = false;
            this.session.writeTo(new NetMessage(98));
            this.done = true;
        } else if (!this.done) {
            return this.dialog.handleKey2(n);
        }
        // While waiting, keys are swallowed as KeyResult(2) and paint shows the wait bar.
        return new KeyResult(2);
    }

    @Override
    public final void update() {
        if (this.done && this.session.hasStatus) {
            this.done = false;
            this.session.hasStatus = false;
            this.dialog.setOkMessage(this.session.statusText);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if (this.done) {
            ScreenPainter.drawWaitBarLeft(graphics);
        } else {
            this.dialog.draw(graphics);
        }
    }
}
