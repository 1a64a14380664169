package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

/**
 * Test support: an emulator device whose font draws every character 6 pixels wide and 12 high,
 * installed before anything loads FontMetrics (a plain JUnit run has no emulator device).
 */
final class TestDevice {

    static class FixedFonts implements FontManager {
        public void init() {
        }

        public int charWidth(Font f, char c) {
            return 6;
        }

        public int charsWidth(Font f, char[] c, int off, int len) {
            return 6 * len;
        }

        public int getBaselinePosition(Font f) {
            return 10;
        }

        public int getHeight(Font f) {
            return 12;
        }

        public int stringWidth(Font f, String s) {
            return 6 * s.length();
        }
    }

    static void install() {
        final FontManager fonts = new FixedFonts();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getFontManager") ? fonts : null;
                    }
                }));
    }
}
