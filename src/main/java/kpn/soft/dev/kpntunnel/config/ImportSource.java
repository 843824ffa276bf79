package kpn.soft.dev.kpntunnel.config;

/**
 * One row of the import list: a folder, the parent entry or a config file, sorted by name.
 */
public class ImportSource implements Comparable<ImportSource> {

    private final String name;
    private final String type;
    private final String path;
    private final boolean folder;
    private final boolean parent;

    public ImportSource(String name, String type, String path, boolean folder, boolean parent) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.folder = folder;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public int compareTo(ImportSource other) {
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }
}
