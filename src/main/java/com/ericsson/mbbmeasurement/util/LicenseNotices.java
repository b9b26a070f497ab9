/*
 * Collects license notices into one static list for display. Each added project contributes an
 * HTML entry made of its heading plus the asset text of every license it uses. A numbered project
 * name is also inserted into a table of contents kept in the first half of the list. The list
 * lives until clearLicenses drops it.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Utility class for keeping collected licenses
 * and pulling and organise license data into format usable with RecyclerView
 */
public class LicenseNotices {
    public enum LicenseType {
        APACHE,
        EPL,
        LGPL_V3,
        LGPL_V21,
        MIT,
        BSD,
        AMAZON
    }
    /**
     * Shared by all callers; null until the first addLicense and null again after clearLicenses.
     */
    private static ArrayList<String> licenseTexts;

    private String projectName;
    private String copyrightYear;
    private LicenseType[] licenses;
    private String copyrightHolder;

    public LicenseNotices(String projectName, String copyrightYear, LicenseType[] licenses, String copyrightHolder) {
        this.projectName = projectName;
        this.copyrightYear = copyrightYear;
        this.licenses = licenses;
        this.copyrightHolder = copyrightHolder;
    }

    public static void addLicense(Context context, LicenseNotices licenseNotice) {
        if (licenseTexts == null) {
            licenseTexts = new ArrayList<>();
        }
        String entryHeader = String.format("<h4>%s</h4><h5>\n" +
                "Copyright (c) %s, %s</h5>\n" +
                "<h5>All rights reserved.\n</h5>", licenseNotice.projectName, licenseNotice.copyrightYear, licenseNotice.copyrightHolder);
        // Each license type appends its asset HTML after the header in array order; an empty
        // licenses array leaves only the header.
        for (int i=0;i<licenseNotice.licenses.length;i++) {
            String text = "";
            switch (licenseNotice.licenses[i]) {
                case APACHE:
                    text = AppSetupHelper.readAssetText(context, "licenses/apache.html");
                    break;
                case AMAZON:
                    text = AppSetupHelper.readAssetText(context, "licenses/amazon.html");
                    break;
                case LGPL_V21:
                    text = AppSetupHelper.readAssetText(context, "licenses/lgpl_v2.1.html");
                    break;
                case LGPL_V3:
                    text = AppSetupHelper.readAssetText(context, "licenses/lgpl_v3.html");
                    break;
                case MIT:
                    text = AppSetupHelper.readAssetText(context, "licenses/mit.html");
                    break;
                case EPL:
                    text = AppSetupHelper.readAssetText(context, "licenses/epl.html");
                    break;
                case BSD:
                    text = AppSetupHelper.readAssetText(context, "licenses/bsd.html");
                    break;
                default:
            }
            entryHeader += text;
        }
        // Inserting at size/2 keeps the numbered names ahead of the entries: after A the list is
        // [1. A, hA], and adding B puts "2. B" at index 1, giving [1. A, 2. B, hA, hB].
        licenseTexts.add(licenseTexts.size()/2,licenseTexts.size()/2 + 1 + ". " + licenseNotice.projectName);
        licenseTexts.add(entryHeader);
    }

    public static void clearLicenses() {
        licenseTexts = null;
    }

    /**
     * Returns the live list, or null if nothing was added since the last clear.
     */
    public static ArrayList<String> getLicenses() {
        return licenseTexts;
    }
}
