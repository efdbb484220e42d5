/*
 * Checks how LanguageManager maps its language constants to language tags: OTHER falls back to en,
 * an unknown code gives null and a null code throws NullPointerException. It also checks that the
 * system locale is read from the app's configuration.
 */
package com.norvario.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void mapsCodesToLanguageTags() {
        assertEquals("en", LanguageManager.getKey(LanguageManager.ENGLISH));
        assertEquals("en", LanguageManager.getKey(LanguageManager.OTHER));
        assertEquals("fr", LanguageManager.getKey(LanguageManager.FRENCH));
        assertEquals("it", LanguageManager.getKey(LanguageManager.ITALIAN));
        assertEquals("es", LanguageManager.getKey(LanguageManager.SPANISH));
        assertNull(LanguageManager.getKey("GER"));
        assertThrows(NullPointerException.class, () -> LanguageManager.getKey(null));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void systemLocaleIsTheFirstOfTheConfiguration() {
        // The fr-rFR qualifier sets the configuration's locale, so the first locale of that
        // configuration has the language fr.
        Locale locale = LanguageManager.getSystemLocale(RuntimeEnvironment.getApplication());
        assertEquals("fr", locale.getLanguage());
    }
}
