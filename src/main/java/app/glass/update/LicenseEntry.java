/*
 * Holds one licence card's fields as strings set once in the constructor. The click listener reads
 * name, license and licenseText for the dialog, and url for the visit button.
 */
package app.glass.update;

/**
 * One open-source component shown as a card on the licences screen.
 */
public final class LicenseEntry {
    public final String name;
    public final String artifact;
    public final String author;
    public final String license;
    public final String url;
    public final String description;
    public final String licenseText;

    public LicenseEntry(String name, String artifact, String author, String license, String url, String description, String licenseText) {
        this.name = name;
        this.artifact = artifact;
        this.author = author;
        this.license = license;
        this.url = url;
        this.description = description;
        this.licenseText = licenseText;
    }
}
