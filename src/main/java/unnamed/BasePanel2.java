package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 通用面板基类
 * 提供关闭监听器、按键处理等接口
 */
public abstract class BasePanel2
{
    /** 关闭事件监听器 */
    protected CloseListener listener;

    // === 核心接口 ===

    /**
     * 处理按键输入
     * @param key 按键码
     * @return KeyResult 对象
     */
    public abstract KeyResult handleInput(int key);

    /**
     * 每帧更新
     */
    public abstract void update();

    /**
     * 绘制
     * @param g Graphics 对象
     */
    public abstract void paint(Graphics g);

    // === 监听器管理 ===

    /** 设置关闭监听器 */
    public final void setListener(CloseListener listener)
    {
        this.listener = listener;
    }
}
