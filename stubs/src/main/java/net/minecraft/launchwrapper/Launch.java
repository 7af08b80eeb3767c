// Stand-in for LaunchWrapper (Minecraft 1.8.9): builds the transforming class loader over the
// class path, runs the --tweakClass tweakers (and those they add to blackboard "TweakClasses"),
// then calls the first tweaker's launch target.
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Launch {
    private static final Logger LOGGER = LogManager.getLogger("LaunchWrapper");
    public static File minecraftHome;
    public static File assetsDir;
    public static Map<String, Object> blackboard = new HashMap<String, Object>();
    public static LaunchClassLoader classLoader;

    public static void main(String[] args) throws Exception {
        new Launch().launch(args);
    }

    /** Mixin looks for this method ("launch") on the stack to tell how far the launch has come. */
    private void launch(String[] args) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        classLoader = new LaunchClassLoader(urls.toArray(new URL[0]));
        Thread.currentThread().setContextClassLoader(classLoader);

        // --tweakClass pairs are taken out; every other argument stays for the tweakers and the
        // launch target.
        List<String> tweakClassNames = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        String gameDir = ".";
        String assets = null;
        String profile = "1.8.9";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--tweakClass") && i + 1 < args.length) {
                tweakClassNames.add(args[++i]);
                continue;
            }
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = args[i + 1];
            } else if (args[i].equals("--assetsDir") && i + 1 < args.length) {
                assets = args[i + 1];
            } else if (args[i].equals("--version") && i + 1 < args.length) {
                profile = args[i + 1];
            }
            options.add(args[i]);
        }
        minecraftHome = new File(gameDir);
        assetsDir = assets == null ? null : new File(assets);

        List<ITweaker> tweakers = new ArrayList<ITweaker>();
        // The target's arguments here start with every argument but the --tweakClass pairs,
        // whereas in LaunchWrapper this list starts empty and holds only what tweakers return from
        // getLaunchArguments.
        List<String> argumentList = new ArrayList<String>(options);
        blackboard.put("TweakClasses", tweakClassNames);
        blackboard.put("ArgumentList", argumentList);
        blackboard.put("Tweaks", tweakers);
        Set<String> visited = new HashSet<String>();
        List<ITweaker> allTweakers = new ArrayList<ITweaker>();
        ITweaker primary = null;
        do {
            for (Iterator<String> it = tweakClassNames.iterator(); it.hasNext();) {
                String name = it.next();
                it.remove();
                if (!visited.add(name)) {
                    LOGGER.warn("Tweak class name {} has already been visited -- skipping", name);
                    continue;
                }
                LOGGER.info("Loading tweak class name {}", name);
                // The tweaker's package comes from the parent loader, so it can set up this one.
                classLoader.addClassLoaderExclusion(name.substring(0, name.lastIndexOf('.')));
                ITweaker tweaker = (ITweaker) Class.forName(name, true, classLoader).newInstance();
                tweakers.add(tweaker);
                if (primary == null) {
                    primary = tweaker;
                }
            }
            for (Iterator<ITweaker> it = tweakers.iterator(); it.hasNext();) {
                ITweaker tweaker = it.next();
                LOGGER.info("Calling tweak class {}", tweaker.getClass().getName());
                tweaker.acceptOptions(options, minecraftHome, assetsDir, profile);
                tweaker.injectIntoClassLoader(classLoader);
                allTweakers.add(tweaker);
                it.remove();
            }
        } while (!tweakClassNames.isEmpty());
        if (primary == null) {
            throw new IllegalArgumentException("No --tweakClass given");
        }
        for (ITweaker tweaker : allTweakers) {
            argumentList.addAll(Arrays.asList(tweaker.getLaunchArguments()));
        }
        String target = primary.getLaunchTarget();
        LOGGER.info("Launching wrapped minecraft {{}}", target);
        Class.forName(target, false, classLoader).getMethod("main", String[].class)
                .invoke(null, (Object) argumentList.toArray(new String[0]));
    }
}
