package com.evtavio.androidaudiomobplugin;

import android.os.LocaleList;

/** The user's languages (ISO 639 codes) in the order of the device's locale list. */
public class DeviceUtils
{
    public String getPrimaryLanguage()
    {
        return LocaleList.getDefault().get(0).getLanguage();
    }

    public String[] getSecondaryLanguages()
    {
        LocaleList locales = LocaleList.getDefault();
        String[] languages = new String[Math.max(0, locales.size() - 1)];
        for (int i = 1; i < locales.size(); i++) {
            languages[i - 1] = locales.get(i).getLanguage();
        }
        return languages;
    }
}
