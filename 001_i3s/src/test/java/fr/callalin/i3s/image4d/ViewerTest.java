/*
 * Drives the viewer classes on small unsigned 8-bit volumes whose voxel values encode their own
 * coordinates, so each expected grey level follows from x, y and z. Camera output is captured by
 * grey through the ImageConsumer interface. TriCam, SliceCamera and GLScale are found by walking
 * component trees and fed synthetic mouse events. ImageViewer is driven by calling its menu items'
 * listeners directly, and its AWT windows need a display.
 */
package fr.callalin.i3s.image4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.File;
import java.util.Hashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Window tests: run under Xvfb. */
public class ViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An unsigned 8-bit volume whose voxel (x,y,z) holds x + 10y + 100z, cut to a byte. */
    private File volume(int xdim, int ydim, int zdim) throws Exception {
        // The index x + xdim*(y + ydim*z) matches the x-fastest order write expects; in
        // volume(100, 80, 6) the sums exceed 255 and write keeps only the low byte.
        long[] raw = new long[xdim * ydim * zdim];
        for (int z = 0; z < zdim; z++)
            for (int y = 0; y < ydim; y++)
                for (int x = 0; x < xdim; x++) raw[x + xdim * (y + ydim * z)] = x + 10 * y + 100 * z;
        return Image4DTest.write(tmp.newFile(), "unsigned fixed", 8, true, xdim, ydim, zdim, 1, raw, false);
    }

    /**
     * The array is returned as soon as startProduction returns, so the camera must deliver its
     * pixels within that call. Only byte pixels are copied, in one block from off with rows packed
     * and scan ignored. The colour model's red component is taken as the grey level.
     */
    private static int[] grey(Camera cam, int w, int h) {
        int[] out = new int[w * h];
        cam.startProduction(new ImageConsumer() {
            public void setDimensions(int width, int height) {
                assertEquals(w, width);
                assertEquals(h, height);
            }
            public void setPixels(int x, int y, int pw, int ph, ColorModel m, byte[] p, int off, int scan) {
                for (int i = 0; i < pw * ph; i++) out[i] = m.getRed(p[off + i] & 0xff);
            }
            public void setPixels(int x, int y, int pw, int ph, ColorModel m, int[] p, int off, int scan) { }
            public void setProperties(Hashtable<?, ?> props) { }
            public void setColorModel(ColorModel model) { }
            public void setHints(int hints) { }
            public void imageComplete(int status) { }
        });
        return out;
    }

    @Test
    public void cameraGivesTheGreyLevelsOfASliceInEachPlane() throws Exception {
        Image4D img = new Image4D(volume(4, 3, 2).getPath());
        // Plane 2 views xy, plane 1 xz and plane 0 yz, so the setSlice calls below pick z=1, y=2
        // and x=3.
        Camera xy = new Camera(img, 2), xz = new Camera(img, 1), yz = new Camera(img, 0);
        xy.setSlice(1);
        xz.setSlice(2);
        yz.setSlice(3);
        int[] g = grey(xy, 4, 3);
        // With z=1 each grey level is x + 10y + 100.
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++) assertEquals(x + 10 * y + 100, g[x + 4 * y]);
        g = grey(xz, 4, 2);
        for (int z = 0; z < 2; z++)
            for (int x = 0; x < 4; x++) assertEquals(x + 20 + 100 * z, g[x + 4 * z]);
        // The yz image is 2 wide (z) and 3 high (y), so pixel (z, y) sits at z + 2y.
        g = grey(yz, 2, 3);
        for (int y = 0; y < 3; y++)
            for (int z = 0; z < 2; z++) assertEquals(3 + 10 * y + 100 * z, g[z + 2 * y]);
        // a narrower grey-level window stretches to 0..255 and clamps outside it
        xy.setMinMax(new DoubleVoxel(110), new DoubleVoxel(120));
        g = grey(xy, 4, 3);
        // Voxel (0,0,1) holds 100, below 110, giving 0; (2,1,1) holds 112, giving 255*(112-110)/10
        // = 51; (3,2,1) holds 123, above 120, giving 255.
        assertEquals(0, g[0]);
        assertEquals(255 * 2 / 10, g[2 + 4]);
        assertEquals(255, g[3 + 8]);
    }

    @Test
    public void positionLabelKeepsTheSignOfANegativeValue() throws Exception {
        // Two 64-bit float voxels in a 2x1x1 volume.
        long[] raw = {Double.doubleToLongBits(-1.25), Double.doubleToLongBits(-0.5)};
        Camera xy = new Camera(new Image4D(Image4DTest.write(tmp.newFile(), "float", 64, true, 2, 1, 1, 1, raw, false).getPath()), 2);
        java.awt.Label label = new java.awt.Label();
        xy.setPositionLabel(label);
        // The MouseEvent arguments place the pointer at x 0, then 1, with y 0; the label must end
        // with that voxel's value, minus sign included.
        xy.dispatchEvent(new MouseEvent(xy, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false));
        assertTrue(label.getText(), label.getText().endsWith(": -1.25"));
        xy.dispatchEvent(new MouseEvent(xy, MouseEvent.MOUSE_MOVED, 0, 0, 1, 0, 0, false));
        assertTrue(label.getText(), label.getText().endsWith(": -0.5"));
    }

    /**
     * These three helpers search direct children only and throw AssertionError when nothing
     * matches.
     */
    private static SliceCamera slice(TriCam tc, int plane) {
        for (Component c : tc.getComponents())
            if (c instanceof SliceCamera && ((SliceCamera) c).getCamera().plane() == plane) return (SliceCamera) c;
        throw new AssertionError("no camera for plane " + plane);
    }

    private static Scrollbar scrollbar(SliceCamera sc) {
        for (Component c : sc.getSliceScale().getComponents())
            if (c instanceof Scrollbar) return (Scrollbar) c;
        throw new AssertionError("no scrollbar");
    }

    private static GLScale scale(TriCam tc) {
        for (Component c : tc.getComponents())
            if (c instanceof GLScale) return (GLScale) c;
        throw new AssertionError("no grey-level scale");
    }

    @Test
    public void triCamSynchronizesTheOtherViewsAndTheScaleEndsDrag() throws Exception {
        TriCam tc = new TriCam(new Image4D(volume(100, 80, 6).getPath()), false);
        // A point (3, 2) on the xy view moves the x slice to 3 and the y slice to 2, in cameras
        // and scrollbars alike, and leaves the xy view's own slice at 0.
        tc.viewSynchronization(slice(tc, 2).getCamera(), 3, 2);
        assertEquals(2, slice(tc, 1).getCamera().slice());
        assertEquals(2, scrollbar(slice(tc, 1)).getValue());
        assertEquals(3, slice(tc, 0).getCamera().slice());
        assertEquals(3, scrollbar(slice(tc, 0)).getValue());
        assertEquals(0, slice(tc, 2).getCamera().slice());
        // From the yz view, point (1, 1) sets both other views to slice 1.
        tc.viewSynchronization(slice(tc, 0).getCamera(), 1, 1);
        assertEquals(1, slice(tc, 2).getCamera().slice());
        assertEquals(1, slice(tc, 1).getCamera().slice());

        GLScale gl = scale(tc);
        double min = slice(tc, 2).getMin();
        // Pressing at x 3 and dragging to 60 must raise the lower bound held by all three slice
        // views.
        gl.dispatchEvent(new MouseEvent(gl, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 3, 5, 1, false, MouseEvent.BUTTON1));
        gl.dispatchEvent(new MouseEvent(gl, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 60, 5, 1, false, MouseEvent.BUTTON1));
        gl.dispatchEvent(new MouseEvent(gl, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, 60, 5, 1, false, MouseEvent.BUTTON1));
        for (int plane = 0; plane < 3; plane++)
            assertTrue("left end dragged for plane " + plane, slice(tc, plane).getMin() > min);
    }

    /**
     * Returns null rather than failing, so the caller's assertNotNull reports a missing window.
     */
    private static Frame frame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getTitle().equals(title)) return f;
        return null;
    }

    /**
     * Labels are matched exactly, leading spaces included, as in "  16".
     */
    private static MenuItem item(Frame f, String menu, String label) {
        for (int i = 0; i < f.getMenuBar().getMenuCount(); i++) {
            Menu m = f.getMenuBar().getMenu(i);
            if (m.getLabel().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j).getLabel().equals(label)) return m.getItem(j);
        }
        throw new AssertionError("no " + menu + " > " + label);
    }

    private static void click(MenuItem mi) {
        // Calls the first listener directly with an ACTION_PERFORMED event instead of going
        // through the menu.
        mi.getActionListeners()[0].actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
    }

    @Test
    public void imageViewerOpensAWindowWhoseScaleMenuResizesIt() throws Exception {
        String path = volume(20, 15, 3).getPath();
        // The path is passed twice; the window is then found by its title, "jav: " plus the path.
        ImageViewer.main(new String[] {path, path});
        Frame f = frame("jav: " + path);
        assertNotNull(f);
        assertTrue(f.isVisible());
        int w = f.getWidth(), h = f.getHeight();
        // The "  16" scale entry must enlarge the window in both directions, and close must leave
        // it undisplayable.
        click(item(f, "Scale", "  16"));
        assertTrue(f.getWidth() > w);
        assertTrue(f.getHeight() > h);
        click(item(f, "File", "close"));
        assertFalse(f.isDisplayable());
    }
}
