/*
 * Works as one pass in main. It reads the AAR lists, unpacks each AAR once into a cache under
 * aar/x and copies its jars into classes or test-classes. It gathers macros from every main AAR
 * before any resources are rewritten, so a macro defined in one library resolves in another. It
 * then runs aapt once over the app and library resources and uses aapt's R.txt of final ids to
 * regenerate each library's R, so library code sees the merged ids. The shared static out is read
 * by unpack, so main must assign it first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin before kotlinc:
 * unpacks the AARs (classes onto the class path, resources rewritten for Debian's aapt),
 * runs aapt to make atradio.app.R and the resource apk Robolectric reads, writes each
 * library's R from its R.txt with aapt's ids.
 * Arguments: build dir, framework-res.apk.
 */
public class AndroidBuild {
    /**
     * Build directory; unpack resolves its cache under it, so it must be set before unpack runs.
     */
    static Path out;

    public static void main(String[] args) throws Exception {
        out = Paths.get(args[0]);
        Path aarDir = out.resolve("aar");
        // Each list is one line of AAR paths joined by the platform path separator.
        List<String> main = list(aarDir.resolve("main.txt"));
        List<String> test = new ArrayList<>(list(aarDir.resolve("test.txt")));
        // An AAR on both lists is unpacked only into classes.
        test.removeAll(main);
        Map<String, String> macros = new HashMap<>();
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> rTxt = new LinkedHashMap<>();
        // This loop must finish before the next one, since rewriteRes needs the complete macro
        // map.
        for (String aar : main) {
            Path x = unpack(Paths.get(aar), out.resolve("classes"));
            if (Files.isDirectory(x.resolve("res"))) collectMacros(x.resolve("res"), macros);
        }
        for (String aar : test) unpack(Paths.get(aar), out.resolve("test-classes"));
        for (String aar : main) {
            // The same directory unpack returned for this AAR, found again by name.
            Path x = aarDir.resolve("x").resolve(name(aar));
            String pkg = manifestPackage(x.resolve("AndroidManifest.xml"));
            // An empty R.txt or a manifest without a package gives no R, and the first AAR naming
            // a package wins.
            if (Files.exists(x.resolve("R.txt")) && Files.size(x.resolve("R.txt")) > 0 && pkg != null)
                rTxt.putIfAbsent(pkg, x.resolve("R.txt"));
            if (Files.isDirectory(x.resolve("res"))) {
                Path dst = aarDir.resolve("res").resolve(name(aar));
                // An existing rewritten copy is reused across runs, not redone.
                if (!Files.exists(dst)) rewriteRes(x.resolve("res"), dst, macros);
                resDirs.add(dst);
            }
        }
        Path gen = out.resolve("generated-sources/r");
        // Cleared each run so an R of a library no longer listed does not linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes aapt create the package directories under -J, and --auto-add-overlay lets later
        // -S directories add resources as well as override them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", args[1]));
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        // --output-text-symbols writes aapt's R.txt into aarDir, which is read just below.
        cmd.addAll(List.of("--custom-package", "atradio.app", "-J", gen.toString(),
                "--output-text-symbols", aarDir.toString(), "-F", out.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(aarDir.resolve("R.txt"))) {
            // A line like "int id foo 0x7f0b0001" maps "id foo" to "0x7f0b0001"; the limit of 4
            // keeps an int[] value with spaces whole in f[3].
            String[] f = line.split(" ", 4);
            ids.put(f[1] + " " + f[2], f[3]);
        }
        // aapt already wrote the app's own R through --custom-package.
        for (Map.Entry<String, Path> e : rTxt.entrySet())
            if (!e.getKey().equals("atradio.app")) writeLibraryR(e.getKey(), e.getValue(), ids, gen);
    }

    /**
     * A missing or blank file gives an empty list.
     */
    static List<String> list(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static String name(String aar) {
        // For example ".../foo-1.0.aar" gives "foo-1.0", so two AARs with the same file name share
        // one directory.
        return Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
    }

    /** Unzips an AAR once and its classes.jar and libs/*.jar into classes. */
    static Path unpack(Path aar, Path classes) throws IOException {
        Path x = out.resolve("aar/x").resolve(name(aar.toString()));
        // The marker is created last, so an interrupted unpack is redone on the next run.
        if (Files.exists(x.resolve(".unpacked"))) return x;
        unzip(Files.newInputStream(aar), x, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(x.resolve("classes.jar"))) jars.add(x.resolve("classes.jar"));
        if (Files.isDirectory(x.resolve("libs")))
            try (Stream<Path> s = Files.list(x.resolve("libs"))) { s.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path j : jars)
            unzip(Files.newInputStream(j), classes, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/") || n.endsWith(".kotlin_module"));
        Files.createFile(x.resolve(".unpacked"));
        return x;
    }

    static void unzip(InputStream in, Path dst, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path f = dst.resolve(e.getName()).normalize();
                // An entry that normalizes outside dst, such as "../a", is skipped.
                if (!f.startsWith(dst)) continue;
                Files.createDirectories(f.getParent());
                // The first jar to write a path keeps it. Files.copy reads only the current entry
                // from the zip stream.
                if (!Files.exists(f)) Files.copy(z, f);
            }
        }
    }

    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // Plain text search; the first package attribute in the file is taken.
        Matcher k = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
        return k.find() ? k.group(1) : null;
    }

    /**
     * Only matches a macro whose value has no nested markup.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only xml files in values* directories are read, and a name seen again overwrites the
            // earlier value.
            for (Path f : s.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
    }

    /** Copies a library's res, rewritten into what Debian's aapt (API 29) accepts. */
    static void rewriteRes(Path src, Path dst, Map<String, String> macros) throws IOException {
        // Sorted and without duplicates, for the generated ids file.
        Set<String> ids = new TreeSet<>();
        Pattern newId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(dir);
            // For example a values-v31 file is left out while drawable-v24 is kept.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path t = dst.resolve(src.relativize(f).toString());
            Files.createDirectories(t.getParent());
            // Non-xml files are copied unchanged.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
            String s = Files.readString(f);
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder b = new StringBuilder();
            while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(b);
            s = b.toString();
            if (dir.startsWith("values")) {
                // The macro definitions are removed once their uses are expanded.
                s = MACRO.matcher(s).replaceAll("");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // For example <dimen name="a">50%</dimen> becomes a fraction item.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                s = styleables(s);
            } else {
                // Outside values, the lStar attribute is removed from layouts and other xml.
                s = s.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                Matcher i = newId.matcher(s);
                while (i.find()) ids.add(i.group(1));
                // Every @+id/ becomes @id/, and the ids are declared instead in the
                // zz_declared_ids.xml written below.
                s = s.replaceAll("@\\+id/", "@id/");
            }
            Files.writeString(t, s);
        }
        Files.createDirectories(dst.resolve("values"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) b.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(dst.resolve("values/zz_declared_ids.xml"), b.append("</resources>\n"));
    }

    /** In each declare-styleable: attrs listed twice once, no format on android: attrs, android:lStar local. */
    static String styleables(String s) {
        // (?s) lets a block span lines, and the lazy match keeps each declare-styleable separate.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            // Reset per block, so the same attr in two styleables is kept in both.
            Set<String> seen = new HashSet<>();
            // Matches a self-closing attr or one with a body, such as enum or flag children.
            Matcher a = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(m.group());
            StringBuilder c = new StringBuilder();
            while (a.find()) {
                String n = a.group(1), rep;
                // A repeated name is dropped, and android: attrs lose their format and body.
                if (!seen.add(n)) rep = "";
                else if (n.equals("android:lStar")) rep = "<attr name=\"lStar\"/>";
                else if (n.startsWith("android:")) rep = "<attr name=\"" + n + "\"/>";
                else rep = a.group();
                a.appendReplacement(c, Matcher.quoteReplacement(rep));
            }
            a.appendTail(c);
            m.appendReplacement(b, Matcher.quoteReplacement(c.toString()));
        }
        m.appendTail(b);
        return b.toString();
    }

    /** A library's R with the entries of its R.txt and the values aapt gave them. */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> ids, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than four fields are skipped.
            if (f.length < 4) continue;
            String value = ids.get(f[1] + " " + f[2]);
            // The lStar rename in styleables makes aapt emit, for example, "styleable Foo_lStar"
            // where the library's R.txt says Foo_android_lStar.
            if (value == null && f[2].contains("_android_lStar")) value = ids.get(f[1] + " " + f[2].replace("_android_lStar", "_lStar"));
            // Falls back to the library's own value when aapt has none for the key.
            if (value == null) value = f[3];
            // f[0] is the Java type, "int" or "int[]", and the TreeMap orders the nested classes
            // by name.
            types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0])
                    .append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder b = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            b.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, b.append("}\n"));
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order deletes children before their parents.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
