package es.calteto.pc.mobile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity host = Robolectric.buildActivity(LoginActivityTEMM.class).create().get();
        LayoutInflater inflater = host.getLayoutInflater();
        ViewGroup parent = new FrameLayout(host);
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), parent, false));
        }
    }

    /** The code writes resource ids as numbers (2131xxxxxx): each must name a resource of the type its byte gives. */
    @Test
    public void numericIdsWrittenInTheCodeKeepTheirResources() throws Exception {
        Activity host = Robolectric.buildActivity(MenuActivityTEMM.class).get();
        String[] types = new String[16];
        types[0x07] = "drawable";
        types[0x08] = "id";
        types[0x0a] = "layout";
        types[0x0b] = "menu";
        types[0x0d] = "string";
        types[0x0e] = "style";
        Matcher literal = Pattern.compile("\\b2131\\d{6}\\b").matcher("");
        int checked = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                literal.reset(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (literal.find()) {
                    int id = Integer.parseInt(literal.group());
                    assertEquals(file + ": " + id, types[(id >> 16) & 0xff], host.getResources().getResourceTypeName(id));
                    checked++;
                }
            }
        }
        assertTrue(checked > 100);
    }
}
