import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** usage: java Jetify in1.aar out1.aar [in2 out2 ...] : rewrite android.support.* -> androidx.* */
public class Jetify {
    public static void main(String[] a) {
        // The bundled default mapping supplies the android.support to androidx renames.
        Config c = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor p = Processor.Companion.createProcessor3(c, false, false, true, false, false, null);
        Set<FileMapping> s = new HashSet<>();
        // Arguments pair as input then output; an odd trailing argument is skipped, so a single
        // argument transforms nothing.
        for (int i = 0; i + 1 < a.length; i += 2) s.add(new FileMapping(new File(a[i]), new File(a[i + 1])));
        p.transform2(s, true, false);  // copyUnmodifiedLibsAlso: re-runs on already-jetified files must still write them
    }
}
