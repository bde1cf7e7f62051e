package fr.torsator.ipag.sphere.common.util;

import fr.torsator.ipag.sphere.object.recipe.RecipeFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeFolderHandler {

	private final static Logger LOG = LoggerFactory.getLogger(RecipeFolderHandler.class);
	
	/**
	 * Loaded once and shared; stays null after a failed load, which is only logged, and is retried
	 * on the next call.
	 */
	private static RecipeFolder EMPTY_RECIPE_FOLDER = null;

	public RecipeFolderHandler() {
	}

	public RecipeFolder getEmptyRecipeFolder() {
		if (EMPTY_RECIPE_FOLDER == null) {
			try (InputStream resourceAsStream = RecipeFolder.class.getResourceAsStream("EmptyRecipeFolder.xml")) {
				EMPTY_RECIPE_FOLDER = unmarshal(resourceAsStream);
			} catch (Exception ex) {
				LOG.error("unexpected error when initializing empty recipe: folder {}", ex.getMessage(), ex);
			}
		}
		return EMPTY_RECIPE_FOLDER;
	}
	
	public String marshal(RecipeFolder folder) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(RecipeFolder.class);
		Marshaller marshaller = jc.createMarshaller();
		 
		// format the XML output, default false
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		 
		StringWriter writer = new StringWriter();
		marshaller.marshal(folder, writer);
		return writer.toString();
	}

	public RecipeFolder unmarshal(File file) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(RecipeFolder.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (RecipeFolder) unmarshaller.unmarshal(file);
	}

	public RecipeFolder unmarshal(InputStream stream) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(RecipeFolder.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (RecipeFolder) unmarshaller.unmarshal(stream);
	}

	public RecipeFolder unmarshal(String xml) throws JAXBException {
		Source src = new StreamSource(new StringReader(xml));
		JAXBContext jc = JAXBContext.newInstance(RecipeFolder.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return (RecipeFolder) unmarshaller.unmarshal(src);
	}

	/**
	 * Instantiates the {@link RecipeFolder} hierarchy of directories and files
	 * contained by the given path.
	 * 
	 * @param relativeRecipeScriptPath the path containing the directories and files
	 * 
	 * @return the {@link RecipeFolder} containing sub-directories and file interections of the 
	 * hierarchy
	 */
	public RecipeFolder instantiate(Path relativeRecipeScriptPath) {
		
		RecipeFolder folder = new RecipeFolder();
		// Each name element but the last becomes a nested folder and the last one a file:
		// "a/b/run.sh" gives an unnamed root holding folder a, holding folder b, holding file
		// run.sh.
		Iterator<Path> iterator = relativeRecipeScriptPath.iterator();
		
		return instantiate(folder, iterator);
	}
	
	/**
	 * Instantiates the {@link RecipeFolder} hierarchy of directories and files 
	 * contained by the given paths.
	 * 
	 * @param relativeRecipeScriptPathes the paths containing the directories and files
	 * 
	 * @return the {@link RecipeFolder} containing sub-directories and file interections of the 
	 * hierarchy
	 */
	public RecipeFolder instantiate(Collection<Path> relativeRecipeScriptPathes) {
		
		RecipeFolder folder = new RecipeFolder();
		Iterator<Path> iterator = relativeRecipeScriptPathes.iterator();

		// Each path is added on its own; folders with the same name are not merged, so "a/x" and
		// "a/y" give two sibling folders named a.
		for (Path p : relativeRecipeScriptPathes) {
			iterator = p.iterator();
			instantiate(folder, iterator);
		}
		return folder;
	}
	
	/**
	 * Instantiates the {@link RecipeFolder} hierarchy of directories and files 
	 * contained by the given paths.
	 * 
	 * @param relativeRecipeScriptPathes the paths containing the directories and files
	 * 
	 * @return the {@link RecipeFolder} containing sub-directories and file interections of the 
	 * hierarchy
	 */
	public RecipeFolder instantiate(Path... relativeRecipeScriptPathes) {
		Collection<Path> pathes = Arrays.asList(relativeRecipeScriptPathes); 
		return instantiate(pathes);
	}

	/**
	 * All levels share one iterator: the recursive call drains it, so the caller's loop ends right
	 * after adding that folder.
	 */
	private RecipeFolder instantiate(RecipeFolder parent, Iterator<Path> iterator) {

		while (iterator.hasNext()) {
			Path p = iterator.next();
			
			if (iterator.hasNext()) {
				//This is a folder
				RecipeFolder f = new RecipeFolder();
				f.setName(p.toString());

				instantiate(f, iterator);
				
				// The folder is added only after its contents are filled.
				parent.getFolders().add(f);
			} else {
				//This is a file
				fr.torsator.ipag.sphere.object.recipe.File f = new fr.torsator.ipag.sphere.object.recipe.File();
				f.setName(p.toString());

				parent.getFiles().add(f);
			}

		}
		return parent;
	}

	/**
	 * method similar to {@link #browse(Path)} but instead it uses an existing
	 * hierarchy of {@link RecipeFolder}.
	 * 
	 * @param folder an existing hierarchy {@link RecipeFolder}
	 * @return the relative paths of the files found in the sub-folders
	 */
	public Collection<Path> getFilePathes(RecipeFolder folder) {
		return getFilePathes(folder, Path.of(""));
	}
	
	/**
	 * method similar to {@link #browse(Path)} but instead it uses an existing
	 * hierarchy of {@link RecipeFolder}.
	 * 
	 * @param folder an existing hierarchy {@link RecipeFolder}
	 * @param root the relative root path of the folder
	 * @return the paths of the files found in the sub-folders, relative to root
	 */
	public Collection<Path> getFilePathes(RecipeFolder folder, Path root) {
		Collection<Path> pathes = new ArrayList<Path>();
		// Only sub-folders are walked; files held directly by the given folder are not listed.
		for (RecipeFolder f : folder.getFolders())
			getFilePathes(f, root, pathes);
		return pathes;
	}

	/**
	 * Adds into tempPathes and returns that same collection.
	 */
	private Collection<Path> getFilePathes(RecipeFolder folder, Path relativePath, Collection<Path> tempPathes) {

		for (fr.torsator.ipag.sphere.object.recipe.File f : folder.getFiles()) {
			Path p = relativePath.resolve(folder.getName()).resolve(f.getName());
			tempPathes.add(p);
		}
		for (RecipeFolder f : folder.getFolders()) {
			Path p = relativePath.resolve(folder.getName());
			getFilePathes(f, p, tempPathes);
		}

		return tempPathes;
	}

	/**
	 * Browse files and directories at a given path, at first level each content is
	 * represented as a {@link Path} with only the relative path of the content
	 * (relative to the given path).
	 * 
	 * @param recipeRoot the path to get content from
	 * @return the content at the given path
	 * @throws IOException if the given path cannot be listed
	 */
	public RecipeFolder browse(Path recipeRoot) throws IOException {
		return browse(recipeRoot, ".*");
	}

	/**
	 * Browse files and directories at a given path, at first level each content is
	 * represented as a {@link Path} with only the relative path of the content
	 * (relative to the given path).
	 * 
	 * @param recipeRoot   the path to get content from
	 * @param regexPattern the expected path pattern for content (ex: for java file
	 *                     use .*\\.java)
	 * @return the list of all content matching the given Pattern at the given path
	 * @throws IOException if the given path cannot be listed
	 */
	public RecipeFolder browse(Path recipeRoot, String regexPattern) throws IOException {

		// An invalid regex throws PatternSyntaxException before anything is listed.
		Pattern filterRegex = Pattern.compile(regexPattern);

		RecipeFolder folder = new RecipeFolder();
		// Files.list is not recursive and keeps a directory handle open, hence try-with-resources;
		// sub-directories are recorded as files by name.
		try (Stream<Path> list = Files.list(recipeRoot).filter((p) -> filter(p, filterRegex))) {
			list.forEach((f) -> addFile(folder, f));
		}

		return folder;
	}

	public static void addFile(RecipeFolder folder, Path path) {
		// Entries from Files.list always have a file name; a root path would give null here.
		String fileName = path.getFileName().toString();

		fr.torsator.ipag.sphere.object.recipe.File file = new fr.torsator.ipag.sphere.object.recipe.File();
		file.setName(fileName);

		folder.getFiles().add(file);
	}

	/**
	 * Browse all files at a given {@link RecipeFolder}, each
	 * content is represented as a {@link Path}.
	 * 
	 * @param folder the folder to get content from
	 * @return the content of the given folder
	 * @throws IOException
	 */
	public static Stream<Path> browse(RecipeFolder folder) throws IOException {
		return browse(folder, ".*");
	}

	/**
	 * Browse all files at a given {@link RecipeFolder} whose
	 * name matches the given RegEx, each content is represented as a
	 * {@link Path}.
	 * 
	 * @param folder       the folder to get content from
	 * @param regexPattern the expected path pattern for content (ex: for java file
	 *                     use .*\\.java)
	 * @return the list of all content matching the given Pattern in the given folder
	 * @throws IOException
	 */
	public static Stream<Path> browse(RecipeFolder folder, String regexPattern) throws IOException {

		Pattern filterRegex = Pattern.compile(regexPattern);

		// The stream is lazy: the filter runs only when the caller consumes it, and sub-folders
		// are never included.
		return folder.getFiles().stream().map(f -> Path.of(f.getName())).filter((p) -> filter(p, filterRegex));
	}

	private static boolean filter(Path p, Pattern filterRegex) {
		String fileName = p.getFileName().toString();

		// ExecutableRecipe.xml is always excluded, whatever the pattern.
		boolean filter = !fileName.equals("ExecutableRecipe.xml");
		// matches() needs the whole file name to match, not the full path: ".*\\.java" works,
		// "\\.java" alone never does.
		filter &= filterRegex.matcher(fileName).matches();

		return filter;
	}

}
