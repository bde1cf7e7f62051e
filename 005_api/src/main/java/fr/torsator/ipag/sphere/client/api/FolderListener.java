package fr.torsator.ipag.sphere.client.api;

/**
 * The client side name of the api folder listener: fileChange receives, in this order, the deleted,
 * created and modified paths.
 */
public interface FolderListener extends fr.torsator.ipag.sphere.api.FolderListener {
}
