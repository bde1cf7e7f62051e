package fr.torsator.ipag.sphere.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the data centre's client distribution: where the client's update job looks first,
 * the server URL with "/webresources" replaced by "/&lt;project&gt;-client" (e.g.
 * .../sphere-server/sphere-client/). It serves &lt;os&gt;/packages.json, the md5 of every file of
 * the distribution folder by its relative path, and each of those files, from the folder named by
 * the setting sphere.server.client_dir (an OS subfolder, when there is one, is served for its OS).
 */
class UpdateHandler implements SphereServer.Handler {

    private static final List<String> OS = List.of("linux", "windows", "macos");

    /** Registers the distribution under the server's context paths. */
    static void register(Map<String, SphereServer.Handler> handlers) {
        UpdateHandler h = new UpdateHandler();
        handlers.put("sphere-server", h);
        handlers.put("sphere-server-dev", h);
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        String dir = System.getProperty("sphere.server.client_dir");
        if (!c.name.endsWith("-client") || dir == null || c.params.isEmpty()) {
            throw new State.Fail(404, "no client distribution at " + c.name + "/" + String.join("/", c.params));
        }
        Path base = Path.of(dir).toAbsolutePath().normalize();
        List<String> rest = c.params;
        if (OS.contains(rest.get(0))) {
            base = Files.isDirectory(base.resolve(rest.get(0))) ? base.resolve(rest.get(0)) : base;
            rest = rest.subList(1, rest.size());
        }
        Path f = base.resolve(String.join("/", rest)).normalize();
        if (String.join("/", rest).equals("packages.json")) {
            Path root = base;
            try (Stream<Path> files = Files.walk(base)) {
                return "{\"packages\": {" + files.filter(Files::isRegularFile).filter(p -> !OS.contains(root.relativize(p).getName(0).toString()))
                        .map(p -> "\"" + root.relativize(p).toString().replace('\\', '/') + "\": \"" + md5(p) + "\"")
                        .sorted().collect(Collectors.joining(", ")) + "}}";
            }
        }
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            throw new State.Fail(404, "no package " + String.join("/", rest));
        }
        return Files.readAllBytes(f);
    }

    private static String md5(Path p) {
        try {
            return State.md5Hex(Files.readAllBytes(p));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
