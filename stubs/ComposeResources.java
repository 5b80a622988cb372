// Stand-in for the Compose resources Gradle plugin, which can't run under Maven: turns
// values/strings.xml into the .cvr file that the Compose resources runtime reads, and writes the
// `Res` accessors (one `Res.string.<key>` per string, pointing at its line in that file).
// Run by the build: java stubs/ComposeResources.java <composeResources dir> <target dir>
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComposeResources {
    static final String PACKAGE = "myapplication.shared.generated.resources";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[1]);
        String cvrPath = "composeResources/" + PACKAGE + "/values/strings.commonMain.cvr";
        // Only <string> elements of the unqualified values/strings.xml are read, and every item
        // gets empty qualifiers. The Compose resources plugin also handles plurals, string arrays
        // and qualified folders such as values-de.
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Path.of(args[0], "values", "strings.xml").toFile()).getElementsByTagName("string");
        StringBuilder cvr = new StringBuilder();
        StringBuilder kotlin = new StringBuilder("package " + PACKAGE + "\n\n"
                + "import org.jetbrains.compose.resources.ResourceItem\n"
                + "import org.jetbrains.compose.resources.StringResource\n\n"
                + "object Res {\n    object string\n}\n\n"
                + "private fun string(key: String, offset: Long, size: Long) = StringResource(\"string:$key\", key,\n"
                + "    setOf(ResourceItem(setOf(), \"" + cvrPath + "\", offset, size)))\n");
        long offset = 0;
        for (int i = 0; i < strings.getLength(); i++) {
            Element string = (Element) strings.item(i);
            String key = string.getAttribute("name");
            String text = string.getTextContent().replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n");
            String line = "string|" + key + "|" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
            int size = line.getBytes(StandardCharsets.UTF_8).length;
            kotlin.append("\nval Res.string.").append(key).append(": StringResource by lazy { string(\"")
                    .append(key).append("\", ").append(offset).append(", ").append(size).append(") }\n");
            cvr.append(line).append('\n');
            offset += size + 1;
        }
        Path cvrFile = target.resolve("generated-resources/compose/" + cvrPath);
        Path kotlinFile = target.resolve("generated-sources/compose/Res.kt");
        Files.createDirectories(cvrFile.getParent());
        Files.createDirectories(kotlinFile.getParent());
        Files.writeString(cvrFile, cvr);
        Files.writeString(kotlinFile, kotlin);
    }
}
