/*
 * Checks both branches of extractResourceDir: a class-path folder on disk, a missing folder, and a
 * folder inside a jar. For the jar case it packs the compiled Util into a jar next to a resource
 * folder, then loads Util again through a child-first class loader, so that Util's own class
 * loader resolves the folder to a jar URL.
 */
package fr.callalin.i3s.neusemstore.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * File.list gives no fixed order, so the names are sorted before comparing.
     */
    private static String[] names(String dir) {
        String[] n = new File(dir).list();
        Arrays.sort(n);
        return n;
    }

    @Test
    public void extractsAResourceFolderFromAFolderOrAJar() throws Exception {
        // Joining with File.separator exercises the separator-to-slash step. The test class path
        // must hold vip/rules with exactly these two files.
        assertEquals(Arrays.asList("simulated-data.rq", "simulators.rdf"),
                     Arrays.asList(names(Util.extractResourceDir("vip" + File.separator + "rules", true))));
        try {
            Util.extractResourceDir("no/such/folder", true);
            fail();
        } catch (NeuSemStoreException e) {
            // expected
        }

        // Util packaged in a jar beside a resource folder, as the plug-in is deployed
        File jar = tmp.newFile("plugin.jar");
        String pkg = "fr/callalin/i3s/neusemstore/core/utils/";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The exception class goes into the jar too, because the loader below never delegates
            // for this package, so the jar's Util could not link without it.
            for (String c : new String[] {"Util.class", "NeuSemStoreException.class"}) {
                out.putNextEntry(new ZipEntry(pkg + c));
                out.write(Files.readAllBytes(new File(Util.class.getResource(c).toURI()).toPath()));
            }
            // The jar holds a directory entry, two direct files and one nested file; only the
            // direct files may be copied.
            out.putNextEntry(new ZipEntry("descriptors/"));
            out.putNextEntry(new ZipEntry("descriptors/a.rdf"));
            out.write("a".getBytes());
            out.putNextEntry(new ZipEntry("descriptors/b.rq"));
            out.write("b".getBytes());
            out.putNextEntry(new ZipEntry("descriptors/nested/c.rq"));
            out.write("c".getBytes());
        }
        ClassLoader parent = getClass().getClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, parent) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Child-first for the utils package only; all other classes, such as the logger,
                // come from the parent.
                if (!name.startsWith("fr.callalin.i3s.neusemstore.core.utils.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        }) {
            Class<?> jarUtil = loader.loadClass(Util.class.getName());
            // A different Class object proves that Util came from the jar, so the jar branch runs.
            assertTrue(jarUtil != Util.class);
            String dir;
            try {
                // Called by reflection because the jar's Util is a different class from the one
                // compiled against. false leaves the copy in place for the checks below.
                dir = (String) jarUtil.getMethod("extractResourceDir", String.class, boolean.class).invoke(null, "descriptors", false);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so that a NeuSemStoreException fails the test
                // with its own message.
                throw (Exception) e.getCause();
            }
            assertEquals(Arrays.asList("a.rdf", "b.rq"), Arrays.asList(names(dir)));
            assertEquals("b", new String(Files.readAllBytes(new File(dir, "b.rq").toPath())));
        }
    }
}
