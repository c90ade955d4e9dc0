package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Reads the channel settings written per channel into the APK's zip comment as key=value lines.
 */
public class ApkChannelReader {

    public static String read(File apk, String key, String def) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null)
                return def;
            Properties properties = new Properties();
            properties.load(new StringReader(comment));
            return properties.getProperty(key, def);
        } catch (IOException e) {
            return def;
        }
    }
}
