package fr.torsator.ipag.sphere.object.recipe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A file of a {@link RecipeFolder}, known by its name only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "File")
public class File {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }
}
