// Android resource/AAR step of the Maven build. Run by exec-maven-plugin in generate-sources as a
// single-file Java program (JDK 11+, no dependencies):
//   java build/PrepareAndroid.java <basedir> <buildDir> <appPackage> <extraRPackages a:b:c>
// Inputs: target/aar-main.txt, target/aar-test.txt (AAR paths, written by dependency:build-classpath),
//         src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional).
// Steps:
//  1. unzip each AAR to target/aars/<group>_<artifact>-<version>/ (test-scope AARs: target/aars-test/),
//     and patch its res/values for aapt v1 (see fixRes); the AARs named by -Dandroid.jetify (file names)
//     first go through build/Jetify.java (android.support.* -> androidx.*), run with -Dandroid.jetifier's jars;
//  2. extract each AAR's classes.jar + libs/*.jar into target/classes (test AARs: target/test-classes),
//     because Maven puts no AAR on a class path but target/classes is on every one;
//  3. aapt package (v1) over the app res + every AAR res -> target/resources.ap_ and R.java for the app
//     package, the extra app packages and every AAR's package (all share one resource table);
//  4. compile those R.java files into target/classes before kotlinc/javac run;
//  5. write target/test-classes/com/android/tools/test_config.properties for Robolectric.
// Steps 3-4 are skipped when nothing they read has changed since the last run.
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class PrepareAndroid {
    static final String AAPT = System.getProperty("android.aapt", "aapt");
    static final String FRAMEWORK = System.getProperty("android.framework",
            "/usr/share/android-framework-res/framework-res.apk");
    static final Set<String> JETIFY = new HashSet<>(Arrays.asList(System.getProperty("android.jetify", "").split(",")));
    static final String JETIFIER = System.getProperty("android.jetifier", "");
    static Path base;

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        String appPackage = args[2];
        String extra = args.length > 3 ? args[3].trim() : "";
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");

        // 1-2. AARs
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : readList(target.resolve("aar-main.txt"))) {
            Path dir = unpack(aar, target.resolve("aars"));
            extractJars(dir, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String p = packageOf(dir.resolve("AndroidManifest.xml"));
            if (p != null) packages.add(p);
        }
        for (Path aar : readList(target.resolve("aar-test.txt"))) {
            extractJars(unpack(aar, target.resolve("aars-test")), testClasses);
        }
        long t1 = System.currentTimeMillis();

        // 3. aapt. -S order is precedence (first wins): ids, app res, then AARs in Maven's order.
        for (String p : extra.split("[:,\\s]+")) if (!p.isEmpty()) packages.add(p);
        packages.remove(appPackage);
        List<Path> allRes = new ArrayList<>();
        if (Files.isDirectory(appRes)) allRes.add(appRes);
        allRes.addAll(resDirs);
        Path ids = target.resolve("generated-res/ids");
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", ids.toString()));
        for (Path r : allRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }

        List<Path> keyRoots = new ArrayList<>(List.of(manifest, appRes, assets,
                base.resolve("build/PrepareAndroid.java")));
        keyRoots.addAll(resDirs);
        String key = String.join(" ", cmd) + "\n" + newest(keyRoots.toArray(new Path[0]));
        Path stamp = target.resolve("aapt.stamp");
        Path appR = classes.resolve(appPackage.replace('.', '/') + "/R.class");
        boolean upToDate = Files.exists(stamp) && Files.readString(stamp).equals(key)
                && Files.exists(apk) && Files.exists(appR);
        long t2 = t1, t3 = t1;
        if (!upToDate) {
            writeIds(allRes, ids);
            deleteTree(gen);
            Files.createDirectories(gen);
            Process proc = new ProcessBuilder(cmd).inheritIO().start();
            if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
            t2 = System.currentTimeMillis();

            // 4. R classes, compiled on their own
            List<File> rFiles;
            try (Stream<Path> s = Files.walk(gen)) {
                rFiles = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
            }
            Files.createDirectories(classes);
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
                boolean ok = javac.getTask(null, fm, null,
                        List.of("-d", classes.toString(), "--release", "8", "-nowarn", "-Xlint:-options", "-encoding", "UTF-8"),
                        null, fm.getJavaFileObjectsFromFiles(rFiles)).call();
                if (!ok) throw new IllegalStateException("javac failed on generated R classes");
            }
            Files.writeString(stamp, key);
            t3 = System.currentTimeMillis();
        }

        // 5. Robolectric: binary resources from the aapt-made apk, manifest as text
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");

        System.out.printf("[PrepareAndroid] %d res dirs, %d R packages; "
                        + "AARs %d ms, aapt %s, javac R %d ms%n", allRes.size(), packages.size() + 1,
                t1 - t0, upToDate ? "up to date" : (t2 - t1) + " ms", t3 - t2);
    }

    // ---- AARs ----

    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    // <repo>/androidx/core/core/1.6.0/core-1.6.0.aar -> <into>/core_core-1.6.0/
    static Path unpack(Path aar, Path into) throws IOException, InterruptedException {
        Path grp = aar.getParent().getParent().getParent();
        String name = grp.getFileName() + "_" + aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name), done = dir.resolve(".unpacked");
        if (Files.exists(done) && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) >= 0) return dir;
        deleteTree(dir);
        Path src = aar;
        if (JETIFY.contains(aar.getFileName().toString())) {
            src = into.resolveSibling("jetified").resolve(aar.getFileName());
            Files.createDirectories(src.getParent());
            Path tool = base.resolve("build/Jetify.java");
            Process proc = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx1g",
                    "-cp", JETIFIER + File.separator + "*", tool.toString(), aar.toString(), src.toString())
                    .inheritIO().start();
            if (proc.waitFor() != 0) throw new IllegalStateException("jetifier failed on " + aar);
        }
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(src)))) {
            copyEntries(zin, dir, n -> true);
        }
        fixRes(dir.resolve("res"));
        Files.writeString(done, aar.toString());
        return dir;
    }

    static void extractJars(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                copyEntries(zin, classes, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                        && !n.startsWith("META-INF/versions/"));
            }
        }
    }

    interface NameFilter { boolean accept(String n); }

    static void copyEntries(ZipInputStream zin, Path dir, NameFilter f) throws IOException {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || !f.accept(n)) continue;
            Path out = dir.resolve(n).normalize();
            if (!out.startsWith(dir)) throw new IOException("bad zip entry " + n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = PKG.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---- aapt v1 compatibility of AAR resources (aapt2 accepts all of these) ----
    //  a. res/*-vNN with NN > 29 is dropped: it may name API 30+ framework resources
    //     (material 1.6: values-v31 -> @android:color/system_neutral1_1000).
    //  b. <id name="x"/> -> <item type="id" name="x"/>          (lifecycle 2.3, savedstate 1.1)
    //  c. <attr name="android:alpha" format="float"/> inside a declare-styleable loses its format
    //     ("Attribute android:alpha has already been defined"; constraintlayout 2.x)
    //  d. <dimen name="x">30%</dimen> -> <item type="dimen" format="fraction" ...>  (material 1.6)
    // (writeIds below handles forward @id references.)
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=)");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+(name=\"[^\"]+\")\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");

    static void fixRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.collect(Collectors.toList())) {
                Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) > 29) deleteTree(d);
            }
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String x = Files.readString(f);
            String y = ID_TAG.matcher(x).replaceAll("<item type=\"id\"$1");
            y = FRACTION_DIMEN.matcher(y).replaceAll("<item type=\"dimen\" format=\"fraction\" $1>$2</item>");
            Matcher m = ATTR_TAG.matcher(y);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String tag = m.group();
                if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
                m.appendReplacement(sb, Matcher.quoteReplacement(tag));
            }
            m.appendTail(sb);
            if (!sb.toString().equals(x)) Files.writeString(f, sb.toString());
        }
    }

    // aapt v1 fails on "@id/x" when x is declared later by "@+id/x" (material's layouts do this):
    // declare every id named in any non-values XML up front, in a res dir of its own.
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

    static void writeIds(List<Path> resDirs, Path out) throws IOException {
        Set<String> ids = new TreeSet<>();
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(f -> f.toString().endsWith(".xml")
                        && !f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = ID_REF.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        deleteTree(out);
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/ids.xml"), sb.toString());
    }

    // ---- helpers ----

    static String newest(Path... roots) throws IOException {
        FileTime max = FileTime.fromMillis(0);
        long count = 0;
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : s.collect(Collectors.toList())) {
                    FileTime t = Files.getLastModifiedTime(p);
                    if (t.compareTo(max) > 0) max = t;
                    count++;
                }
            }
        }
        return max + " " + count;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
