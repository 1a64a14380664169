/*
 * Asks the user to confirm binding or cancelling a target as referrer, sends the request through
 * the friend handler, and shows the reply. The state field moves from 104 (confirm) to 106 on
 * acceptance, and update moves it to 103 once the handler's hasDetail flag is set. The prompt
 * depends on bindType and on whether the handler already has a selected entry. On a reply with
 * detailType 0, the handler's entry flags and selection are rewritten to match the new binding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReferralBindDialog extends BasePanel2
{
    /**
     * Id sent in the request and compared against list entry ids when the reply arrives.
     */
    private int targetId;

    /**
     * Zero binds; any other value cancels. It is also sent as the message kind.
     */
    private byte bindType;

    // 104: confirming, 106: waiting for the server reply, 103: showing the result
    private byte state;

    private MessageBox dialog;

    private ProfileInfo referral;

    public ReferralBindDialog(final int targetId, final String targetName, final byte bindType)
    {
        this.targetId = targetId;
        this.bindType = bindType;
        this.referral = MessageRouter.getFriendHandler();
        final FriendInfo referrer = this.referral.selected;
        final StringBuffer info = new StringBuffer();
        if (bindType == 0)
        {
            // Without a current selection the prompt names only the target. Otherwise it also
            // names the referrer already set.
            if (referrer == null)
            {
                info.append("\u786e\u5b9a\u8981\u5c06\u3010").append(targetName).append("\u3011\u8bbe\u7f6e\u4e3a\u63a8\u8350\u4eba\u5417\uff1f");
                info.append("\u60a8\u5728\u5546\u57ce\u6d88\u8d39\u540e\u3010").append(targetName).append("\u3011\u5c06\u83b7\u5f97\u7cfb\u7edf\u8fd4\u5229\u3002");
            }
            else
            {
                info.append("\u60a8\u5df2\u7ecf\u8bbe\u5b9a\u4e86\u3010").append(referrer.name).append("\u3011\u4e3a\u63a8\u8350\u4eba\uff0c");
                info.append("\u786e\u5b9a\u8981\u66ff\u6362\u4e3a\u3010").append(targetName).append("\u3011\u5417\uff1f");
                info.append("\u60a8\u5728\u5546\u57ce\u6d88\u8d39\u540e\u3010").append(targetName).append("\u3011\u5c06\u83b7\u5f97\u7cfb\u7edf\u8fd4\u5229\u3002");
            }
        }
        else
        {
            info.append("\u786e\u5b9a\u8981\u53d6\u6d88\u3010").append(targetName).append("\u3011\u7684\u63a8\u8350\u4eba\u8d44\u683c\u5417\uff1f");
        }
        this.dialog = new MessageBox();
        this.dialog.setArrowMessage(info.toString());
        this.state = 104;
    }

    @Override
    public final void update()
    {
        // Polled each frame while waiting; nothing changes until the handler reports a reply.
        if (this.state == 106 && this.referral.hasDetail)
        {
            this.referral.hasDetail = false;
            this.dialog.setOkMessage(this.referral.detailText);
            // For detailType 0, every listed entry loses its online flag and the selection is
            // cleared. When binding, the entry whose id matches targetId is flagged and selected
            // again. When cancelling, the selection stays null.
            if (this.referral.detailType == 0)
            {
                this.referral.selected = null;
                for (int pi = 0; pi < this.referral.listCount; ++pi)
                {
                    this.referral.getEntry(pi).online = false;
                    if (this.bindType == 0 && this.referral.getEntry(pi).id == this.targetId)
                    {
                        this.referral.getEntry(pi).online = true;
                        this.referral.selected = this.referral.getEntry(pi);
                    }
                }
            }
            this.state = 103;
        }
    }

    @Override
    public final void paint(final Graphics painter)
    {
        if (this.state == 104 || this.state == 103)
        {
            this.dialog.draw(painter);
        }
        else if (this.state == 106)
        {
            // Only the wait bar is drawn while the reply is pending.
            ScreenPainter.drawWaitBarLeft(painter);
        }
    }

    @Override
    public final KeyResult handleInput(final int keyCode)
    {
        if (this.state == 104)
        {
            final KeyResult kr = this.dialog.handleKey2(keyCode);
            if (kr.code == 0)
            {
                // Clears any earlier reply first, so update does not take a stale detail as the
                // answer to this request.
                this.referral.hasDetail = false;
                // Message id 9 carries bindType as its kind and the target id as its only body
                // field.
                final NetMessage request = new NetMessage(9);
                request.setKind(this.bindType);
                request.writeInt(this.targetId);
                this.referral.writeTo(request);
                this.state = 106;
            }
            else if (kr.code == 1)
            {
                return kr;
            }
        }
        else if (this.state == 103)
        {
            // In the result state, the box's own result is passed up to the caller. While waiting,
            // keys are ignored and code 2 is returned.
            return this.dialog.handleKey2(keyCode);
        }
        return new KeyResult(2);
    }
}
