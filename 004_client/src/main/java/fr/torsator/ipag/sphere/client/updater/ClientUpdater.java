package fr.torsator.ipag.sphere.client.updater;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-alone program (its own jar, sphere-client-updater.jar, uses only the JDK) started by
 * SphereClientUpdaterAction once the client has downloaded new packages:
 * <pre>
 * java -jar sphere-client-updater.jar --main-classpath=URL --main-classname=CLASS --updater-path=DIR
 *      --destination=PATH [--new-packages=a;b] [--delete-packages=c;d]
 * </pre>
 * It waits for the client to quit, copies each new package from the updater path (where it sits at its
 * path relative to the install directory) into the install directory, deletes the removed packages, writes
 * DIR/updater.log and starts the client again with -Dupdater.path=DIR.
 */
public class ClientUpdater {

	private static final long CLIENT_EXIT_DELAY = 2000L;

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (String arg : args) {
			if (arg.startsWith("--") && arg.contains("=")) {
				options.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}
		Path updaterPath = Paths.get(options.get("updater-path"));
		PrintWriter log = new PrintWriter(Files.newBufferedWriter(updaterPath.resolve("updater.log")), true);
		try {
			String mainClassName = options.get("main-classname");
			Path mainClassPath = parseClassPath(new URL(options.get("main-classpath")), mainClassName);
			Path installPath = mainClassPath.getParent();
			log.println(LocalDateTime.now() + " updating " + installPath + " (destination " + options.get("destination") + ")");

			// let the client quit before its files are replaced
			Thread.sleep(CLIENT_EXIT_DELAY);

			for (String pack : split(options.get("new-packages"))) {
				Path dst = installPath.resolve(pack);
				Files.createDirectories(dst.getParent());
				Files.copy(updaterPath.resolve(pack), dst, StandardCopyOption.REPLACE_EXISTING);
				log.println("updated " + dst);
			}
			for (String pack : split(options.get("delete-packages"))) {
				Files.deleteIfExists(installPath.resolve(pack));
				log.println("deleted " + installPath.resolve(pack));
			}

			String java = ProcessHandle.current().info().command().orElse("java");
			List<String> command = List.of(java, "-Dupdater.path=" + updaterPath, "-cp",
					mainClassPath + File.pathSeparator + installPath.resolve("lib").resolve("*"), mainClassName);
			log.println("starting " + command);
			new ProcessBuilder(command).directory(installPath.toFile()).start();
			log.close();
		} catch (Exception e) {
			e.printStackTrace(log);
			throw e;
		}
	}

	private static List<String> split(String packages) {
		List<String> list = new ArrayList<>();
		if (packages != null) {
			for (String pack : packages.split(";")) {
				if (!pack.isBlank()) {
					list.add(pack);
				}
			}
		}
		return list;
	}

	/**
	 * @param classResourceUrl URL of a class file resource (jar: or file:)
	 * @param className fully qualified name of that class
	 * @return the class path entry holding the class: the jar file, or the classes directory
	 */
	public static Path parseClassPath(URL classResourceUrl, String className) throws URISyntaxException, IOException {
		if ("jar".equals(classResourceUrl.getProtocol())) {
			String path = classResourceUrl.getPath();
			return Paths.get(new URL(path.substring(0, path.indexOf("!/"))).toURI());
		}
		Path path = Paths.get(classResourceUrl.toURI());
		for (int i = className.split("\\.").length; i > 0; i--) {
			path = path.getParent();
		}
		return path;
	}

	/**
	 * Copies a directory tree; existing files are replaced only when overwrite is true.
	 */
	public static void copyDir(Path src, Path dst, boolean overwrite) throws IOException {
		try (Stream<Path> paths = Files.walk(src)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = dst.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else if (overwrite) {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				} else if (!Files.exists(target)) {
					Files.copy(p, target);
				}
			}
		}
	}
}
