/*
 * Class loader that prefers the classes found in one jar file over its parent. The constructor
 * points the inherited URL search path at the jar, then records the name of every file entry in
 * it. loadClass maps a class name to its entry path and checks that set. A class found there is
 * loaded by this loader, and any other name is left to normal parent-first delegation.
 */
package SelneNor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader extends URLClassLoader {
    /**
     * Entry paths such as "a/b/C.class", filled once by loadEntries and only read afterwards. The
     * set is synchronized because loadClass can run on several threads.
     */
    private Set jarEntries;

    public JarClassLoader(String libPath, ClassLoader parent) throws IOException {
        super(new URL[]{new File(libPath).toURL()}, parent);
        loadEntries(libPath);
    }

    /**
     * Directory entries are skipped, so the set holds only file paths. The jar is closed in the
     * finally block even when reading its entries fails.
     */
    private void loadEntries(String libFile) throws IOException {
        this.jarEntries = Collections.synchronizedSet(new HashSet());
        JarFile jar = new JarFile(libFile);
        try {
            Enumeration en = jar.entries();
            while (en.hasMoreElements()) {
                JarEntry e = (JarEntry) en.nextElement();
                if (!e.isDirectory()) {
                    this.jarEntries.add(e.getName());
                }
            }
        } finally {
            jar.close();
        }
    }

    /**
     * Converts a binary class name to the path of its entry, e.g. "a.b.C" becomes "a/b/C.class".
     */
    private String toResourcePath(String aName) {
        return new StringBuffer().append(aName.replace('.', '/')).append(".class").toString();
    }

    @Override
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // A class that is not in the jar goes through the standard delegation, so the parent is
        // asked first.
        if (!this.jarEntries.contains(toResourcePath(name))) {
            return super.loadClass(name, resolve);
        }
        // Locking this loader keeps two threads from defining the same class twice. An already
        // loaded class is reused, and findClass is called only for a class that has not been
        // loaded.
        synchronized (this) {
        Class c = findLoadedClass(name);
        if (c == null) {
            c = findClass(name);
        }
        if (c != null && resolve) {
            resolveClass(c);
        }
        return c;
        }
    }
}
