/*
 * A Serializable pairing of a display name, a short code and a java.util.Locale for one language
 * choice. It is built through the single constructor and can be changed through setters.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;
import java.util.Locale;

public class LanguageDTO implements Serializable {
    private String lanName;
    private String lanShort;
    /**
     * Locale implements Serializable in the JDK, so this field does not stop the whole object from
     * being serialized.
     */
    private Locale locale;

    public LanguageDTO(String lanName, String lanShort, Locale locale) {
        this.lanName = lanName;
        this.lanShort = lanShort;
        this.locale = locale;
    }

    public String getLanName() {
        return lanName;
    }

    public void setLanName(String lanName) {
        this.lanName = lanName;
    }

    public String getLanShort() {
        return lanShort;
    }

    public void setLanShort(String lanShort) {
        this.lanShort = lanShort;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
