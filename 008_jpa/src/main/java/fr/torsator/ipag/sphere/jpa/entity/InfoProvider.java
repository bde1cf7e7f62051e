package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.api.AutoImportable;
import fr.torsator.ipag.sphere.api.Publiable;

import java.util.Date;

/**
 * What the information panel shows about a workspace or a workspace group.
 */
public interface InfoProvider extends Publiable, AutoImportable {

    public String getName();

    public Date getCreationDate();

    public String getComments();

    public void setComments(String comments);

    public String getAuthorName();

    public int getFileCount();

    public int getProcessCount();

}
