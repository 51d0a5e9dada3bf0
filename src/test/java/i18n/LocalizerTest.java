/*
 * Checks Localizer's static translation table, its placeholder formatting, right-to-left detection
 * from the default Locale, and language code normalisation. It also checks the Kotlin localize
 * helpers that read the same table. The table and the default locale are both process-wide, so the
 * After method puts them back.
 */
package i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocalizerTest {
    /**
     * Captured when the instance is built, before any test changes the default, so restore()
     * brings back the device's locale.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(deviceLocale);
        Localizer.setTranslations(Collections.emptyMap());
    }

    @Test
    public void translateFallsBackToTheKey() {
        Localizer.setTranslations(Collections.singletonMap("Night", "Nacht"));
        assertEquals("Nacht", Localizer.translate("Night"));
        assertEquals("Pressure", Localizer.get("Pressure"));
        assertEquals("Pressure", LocalizeKt.localize("Pressure"));
    }

    @Test
    public void formatPutsArgumentsInPlace() {
        assertEquals("Nothing was found for \"Oslo\"", Localizer.format("Nothing was found for \"{0}\"", "Oslo"));
        assertEquals("a 1, b 2", Localizer.format("a {0}, b {1}", 1, 2));
        Localizer.setTranslations(Collections.singletonMap("Sale! {0}% off", "Rabatt {0}%"));
        // The pattern is looked up first and then filled: "Sale! {0}% off" maps to "Rabatt {0}%",
        // and "30" takes the place of {0}.
        assertEquals("Rabatt 30%", LocalizeKt.localizeFormat("Sale! {0}% off", "30"));
    }

    @Test
    public void rightToLeftFollowsTheLanguage() {
        Locale.setDefault(new Locale("ar", "EG"));
        assertTrue(Localizer.getRtl());
        // "iw" is the older Hebrew code that java.util.Locale still uses, so RTL detection has to
        // accept it; normalize maps it to "he" below.
        Locale.setDefault(new Locale("iw", "IL"));
        assertTrue(Localizer.isRtl());
        Locale.setDefault(Locale.US);
        assertFalse(Localizer.getRtl());
        assertEquals("en", Localizer.currentLanguage());
    }

    @Test
    public void languagesAreNormalised() {
        assertEquals("en", Localizer.normalizeLanguage("en_US"));
        assertEquals("en", Localizer.languageOf("en-US"));
        assertEquals("he", Localizer.normalize("iw"));
        assertEquals("ru", Localizer.toLanguageCode("RU_ru"));
    }
}
