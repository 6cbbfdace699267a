import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Build step (run by the antrun execution grid-tables as "java ExpandGrids.java IN OUT NAME..."): writes OUT/NAME, the
 * one-degree grid that the grid readers skip through ((90 + lat) * 360 + (180 + lon) rows after the first "-90" row),
 * from the per-latitude table IN/NAME.txt. Comment lines are copied as the header; each data row "lat values" becomes
 * 360 rows "lat lon values", longitude -180 to 179.
 */
public class ExpandGrids {
    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        Files.createDirectories(out);
        for (int i = 2; i < args.length; i++) {
            try (BufferedWriter writer = Files.newBufferedWriter(out.resolve(args[i]))) {
                for (String line : Files.readAllLines(in.resolve(args[i] + ".txt"))) {
                    if (line.startsWith("#")) {
                        writer.write(line + "\n");
                    } else if (!line.isEmpty()) {
                        int end = line.indexOf(' ');
                        for (int lon = -180; lon < 180; lon++)
                            writer.write(line.substring(0, end) + " " + lon + line.substring(end) + "\n");
                    }
                }
            }
        }
    }
}
