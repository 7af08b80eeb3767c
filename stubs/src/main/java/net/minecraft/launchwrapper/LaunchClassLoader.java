// Stand-in for LaunchWrapper (Minecraft 1.8.9): loads the game's classes from the class path
// itself (not through its parent), passing each through the registered transformers. Mixin
// reads the private sets and map below by reflection.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LaunchWrapper makes addURL public and adds each URL it gets to the sources; here addURL stays
 * inherited and protected, so getSources lists only the constructor's URLs.
 */
public class LaunchClassLoader extends URLClassLoader {
    private final List<URL> sources;
    private final ClassLoader parent = getClass().getClassLoader();
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final Map<String, Class<?>> cachedClasses = new ConcurrentHashMap<String, Class<?>>();
    private final Set<String> invalidClasses = new HashSet<String>();
    // The test runner adds exclusions while the game thread loads classes.
    private final Set<String> classLoaderExceptions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> transformerExceptions = new HashSet<String>();
    private IClassNameTransformer renameTransformer;

    public LaunchClassLoader(URL[] sources) {
        // No parent: only the excluded packages below come from the loader that loaded this one.
        super(sources, null);
        this.sources = new ArrayList<URL>(Arrays.asList(sources));
        // "javax." and "jdk." are added for Java 9+, where the platform classes outside java.base
        // are not visible through the bootstrap loader.
        for (String prefix : new String[] {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.lwjgl.",
            "org.apache.logging.", "net.minecraft.launchwrapper."}) {
            addClassLoaderExclusion(prefix);
        }
        // LaunchWrapper also exempts argo., org.bouncycastle. and
        // net.minecraft.launchwrapper.injector. from transformers; this stub does not.
        for (String prefix : new String[] {"org.objectweb.asm.", "com.google.common."}) {
            addTransformerExclusion(prefix);
        }
    }

    public void registerTransformer(String transformerClassName) {
        try {
            IClassTransformer transformer = (IClassTransformer) loadClass(transformerClassName).newInstance();
            transformers.add(transformer);
            if (transformer instanceof IClassNameTransformer && renameTransformer == null) {
                renameTransformer = (IClassNameTransformer) transformer;
            }
        } catch (Exception e) {
            // LaunchWrapper logs this error and goes on without the transformer instead of
            // throwing.
            throw new IllegalStateException("Could not register transformer " + transformerClassName, e);
        }
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalidClasses.contains(name)) {
            throw new ClassNotFoundException(name);
        }
        for (String exception : classLoaderExceptions) {
            if (name.startsWith(exception)) {
                return parent.loadClass(name);
            }
        }
        Class<?> cached = cachedClasses.get(name);
        if (cached != null) {
            return cached;
        }
        for (String exception : transformerExceptions) {
            if (name.startsWith(exception)) {
                try {
                    Class<?> clazz = super.findClass(name);
                    cachedClasses.put(name, clazz);
                    return clazz;
                } catch (ClassNotFoundException e) {
                    invalidClasses.add(name);
                    throw e;
                }
            }
        }
        try {
            String transformedName = renameTransformer == null ? name : renameTransformer.remapClassName(name);
            cached = cachedClasses.get(transformedName);
            if (cached != null) {
                return cached;
            }
            String untransformedName = renameTransformer == null ? name : renameTransformer.unmapClassName(name);
            byte[] bytes = getClassBytes(untransformedName);
            for (IClassTransformer transformer : transformers) {
                bytes = transformer.transform(untransformedName, transformedName, bytes);
            }
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            URL resource = findResource(untransformedName.replace('.', '/') + ".class");
            CodeSource source = resource == null ? null : new CodeSource(resource, (CodeSigner[]) null);
            // LaunchWrapper also defines the package from the jar manifest and records the jar's
            // code signers; here neither happens.
            Class<?> clazz = defineClass(transformedName, bytes, 0, bytes.length, source);
            cachedClasses.put(transformedName, clazz);
            return clazz;
        } catch (Throwable e) {
            invalidClasses.add(name);
            throw new ClassNotFoundException(name, e);
        }
    }

    /** The class file's bytes from the class path, or null when there is none. */
    public byte[] getClassBytes(String name) throws IOException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return null;
        }
        try (InputStream in = resource.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1;) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    public List<IClassTransformer> getTransformers() {
        return Collections.unmodifiableList(transformers);
    }

    public List<URL> getSources() {
        return sources;
    }

    public void addClassLoaderExclusion(String prefix) {
        classLoaderExceptions.add(prefix);
    }

    public void addTransformerExclusion(String prefix) {
        transformerExceptions.add(prefix);
    }
}
