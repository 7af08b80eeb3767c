// Stand-in for Forge 1.8.9: finds the mods (the @Mod classes of the class-path entries that
// carry an mcmod.info), constructs them and sends them the loading events.
package net.minecraftforge.fml.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class Loader {
    private static final Logger LOGGER = LogManager.getLogger("FML");
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final Loader INSTANCE = new Loader();
    private final List<LoadedMod> mods = new ArrayList<LoadedMod>();

    public static Loader instance() {
        return INSTANCE;
    }

    public List<ModContainer> getActiveModList() {
        return Collections.<ModContainer>unmodifiableList(mods);
    }

    /** Finds and constructs every mod; classes are loaded through the given (transforming) loader. */
    public void loadMods(ClassLoader loader) throws Exception {
        // Only class-path entries are searched, unlike Forge, which also scans the mods folder;
        // Forge's loadMods also takes no argument and sends the construction and pre-init events,
        // which this one does not.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File source = new File(entry);
            JsonObject metadata;
            List<String> classes = new ArrayList<String>();
            if (source.isDirectory()) {
                File info = new File(source, "mcmod.info");
                if (!info.isFile()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(info)) {
                    metadata = readInfo(in);
                }
                scanDirectory(source, classes);
            } else if (entry.endsWith(".jar") && source.isFile()) {
                try (ZipFile jar = new ZipFile(source)) {
                    ZipEntry info = jar.getEntry("mcmod.info");
                    if (info == null) {
                        continue;
                    }
                    try (InputStream in = jar.getInputStream(info)) {
                        metadata = readInfo(in);
                    }
                    Enumeration<? extends ZipEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry file = entries.nextElement();
                        if (file.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(file)) {
                                addIfMod(in, classes);
                            }
                        }
                    }
                }
            } else {
                continue;
            }
            for (String className : classes) {
                Class<?> modClass = Class.forName(className, true, loader);
                LoadedMod mod = new LoadedMod(modClass.getAnnotation(Mod.class), metadata, modClass.newInstance());
                LOGGER.info("Loaded mod {} ({} {}) from {}", mod.getModId(), mod.getName(), mod.getVersion(), source);
                mods.add(mod);
            }
        }
    }

    /** Sends the init event to every mod's @Mod.EventHandler methods that take it. */
    public void initializeMods(Object event) throws Exception {
        // Only calls the @Mod.EventHandler methods whose single parameter accepts the given event;
        // in Forge this method takes no argument and moves every mod through the init, post-init
        // and load-complete stages itself.
        for (LoadedMod mod : mods) {
            for (Method method : mod.instance.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class)
                        && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(mod.instance, event);
                }
            }
        }
    }

    private static JsonObject readInfo(InputStream in) {
        JsonElement info = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Takes the first entry of an array, or else the top-level object; Forge instead picks the
        // entry whose modid matches the mod and reads the object form's modList array.
        if (info.isJsonArray() && info.getAsJsonArray().size() > 0) {
            return info.getAsJsonArray().get(0).getAsJsonObject();
        }
        return info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
    }

    private static void scanDirectory(File dir, List<String> classes) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, classes);
            } else if (file.getName().endsWith(".class")) {
                try (InputStream in = new FileInputStream(file)) {
                    addIfMod(in, classes);
                }
            }
        }
    }

    /** Reads the class file's annotations without loading it (mixin classes must not be loaded). */
    private static void addIfMod(InputStream in, final List<String> classes) throws IOException {
        final ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESCRIPTOR.equals(descriptor)) {
                    classes.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** A constructed mod; with useMetadata its name and version come from mcmod.info. */
    private static final class LoadedMod implements ModContainer {
        final Mod mod;
        final JsonObject metadata;
        final Object instance;

        LoadedMod(Mod mod, JsonObject metadata, Object instance) {
            this.mod = mod;
            this.metadata = metadata;
            this.instance = instance;
        }

        @Override
        public String getModId() {
            return mod.modid();
        }

        @Override
        public String getName() {
            return mod.useMetadata() && metadata.has("name") ? metadata.get("name").getAsString() : mod.name();
        }

        @Override
        public String getVersion() {
            return mod.useMetadata() && metadata.has("version") ? metadata.get("version").getAsString() : mod.version();
        }
    }
}
