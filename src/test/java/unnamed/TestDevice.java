package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Font;

import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEImmutableImage;

/**
 * Test support: an emulator device whose font draws every character 6 pixels wide and 12 high,
 * installed before anything loads FontMetrics (a plain JUnit run has no emulator device); its
 * display decodes the PNGs of the jar, so a missing resource fails as on the phone, and the PNGs
 * the server sends.
 */
final class TestDevice {

    /**
     * Fixed metrics make text layout the same on every machine: a string of n characters is 6n
     * pixels wide, so "abc" measures 18.
     */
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
            // The baseline sits 10 pixels down a 12-pixel line, which leaves 2 pixels below it.
            return 10;
        }

        public int getHeight(Font f) {
            return 12;
        }

        public int stringWidth(Font f, String s) {
            return 6 * s.length();
        }
    }

    /** Image.createImage(String) of the device display: the jar's PNG, or IOException. */
    static Object createImage(String path) throws Exception {
        java.io.InputStream in = TestDevice.class.getResourceAsStream(path);
        // A missing resource becomes an IOException, as Image.createImage(String) gives on the
        // phone, instead of a null image.
        if (in == null) {
            throw new java.io.IOException(path);
        }
        return new J2SEImmutableImage(ImageIO.read(in));
    }

    static void install() {
        final FontManager fonts = new FixedFonts();
        final Object display = Proxy.newProxyInstance(DeviceDisplay.class.getClassLoader(),
                new Class[] {DeviceDisplay.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                        // The three-argument form takes an offset and a length into the array, so
                        // only those bytes are decoded as the PNG.
                        if (m.getName().equals("createImage") && args.length == 3 && args[0] instanceof byte[]) {
                            // a PNG the server sent
                            return new J2SEImmutableImage(ImageIO.read(new java.io.ByteArrayInputStream(
                                    (byte[]) args[0], (Integer) args[1], (Integer) args[2])));
                        }
                        // Every int-returning method is answered by its name: names ending in
                        // "Width" give 240, and every other int query gives 320.
                        if (m.getReturnType() == int.class) {
                            // the display's size (240x320), which a screen measures when shown
                            return m.getName().endsWith("Width") ? 240 : 320;
                        }
                        // Any other call, void ones included, gets null.
                        return m.getName().equals("createImage") && args.length == 1
                                && args[0] instanceof String ? createImage((String) args[0]) : null;
                    }
                });
        // Only three Device methods answer; every other Device method returns null.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        // The UI factory is a do-nothing object of whatever type getUIFactory
                        // declares.
                        return m.getName().equals("getFontManager") ? fonts
                                : m.getName().equals("getDeviceDisplay") ? display
                                : m.getName().equals("getUIFactory") ? nothing(m.getReturnType()) : null;
                    }
                }));
    }

    /**
     * An object of the interface that does nothing (the UI factory of the display and the forms a
     * battle shows and clears, and the UIs it makes): each method gives such an object of its own
     * interface type, an event queue no one runs, or the type's empty value.
     */
    static Object nothing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, m, args) -> {
            Class<?> r = m == null ? Object.class : m.getReturnType();
            // An interface result is a new do-nothing proxy on each call, so chained calls on it
            // never meet null; boolean gives false and int gives 0.
            return r.isInterface() ? nothing(r) : r == boolean.class ? false : r == int.class ? 0
                    : r == org.microemu.device.ui.EventDispatcher.class ? new org.microemu.device.ui.EventDispatcher() : null;
        });
    }
}
