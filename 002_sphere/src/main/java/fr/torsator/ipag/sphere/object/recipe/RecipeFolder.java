package fr.torsator.ipag.sphere.object.recipe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the fields directly, so JAXB does not go through the getters below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Folder", propOrder = { "folders", "files" })
@XmlRootElement(name="recipe_folder")
public class RecipeFolder {

    // The element type is RecipeFolder itself, so folders nest to any depth. propOrder writes
    // every folder element before any file element.
    @XmlElement(name = "folder")
    protected List<RecipeFolder> folders;
    // File is the type from this package; java.io.File is not imported.
    @XmlElement(name = "file")
    protected List<File> files;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * 
     * @return Returns the list of the folders of the current folder
     */
    public List<RecipeFolder> getFolders() {
        // Never returns null. With no setter, callers add to the returned live list.
        if (folders == null) {
            folders = new ArrayList<RecipeFolder>();
        }
        return folders;
    }

    /**
     * 
     * @return Returns the list of the files of the current folder
     */
    public List<File> getFiles() {
        if (files == null) {
            files = new ArrayList<File>();
        }
        return files;
    }

    /**
     * 
     * @return Returns the name of the current folder
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the current folder
     * 
     * @param value
     */
    public void setName(String value) {
        name = value;
    }
}
