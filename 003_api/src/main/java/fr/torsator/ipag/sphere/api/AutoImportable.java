/*
 * Contract for reading and setting an auto-import flag, plus a separate canAutoImport query.
 */
package fr.torsator.ipag.sphere.api;

public interface AutoImportable {
    boolean isAutoImport();
    void setAutoImport(boolean autoImport);
    boolean canAutoImport();
}
