/*
 * Serves recipe images from a local HTTP server bound to the host and port of url_for_recipes,
 * then opens recipes and checks how their images are fetched and stored. Only a path ending in
 * /img507.jpg gets the bytes of empty_image.png; any other path gets 404. The handler counts
 * requests per path in requests. The test expects image 507 saved read-only under the data folder
 * and not requested again when the recipe is reopened, and no read-only file for the 404 image.
 * tearDown stops the server and deletes the img files.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images come from the server that url_for_recipes names, here one on this machine, and are kept. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    final File folder = new File("data/data/dil.pie_recipe");
    /**
     * The handler runs on the server's thread while the test thread reads the counts, hence a
     * concurrent map.
     */
    final Map<String, Integer> requests = new ConcurrentHashMap<>();
    HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        for (File image : folder.listFiles()) {
            if (image.getName().startsWith("img")) image.delete();
        }
    }

    void await(File image, String path) throws InterruptedException {
        // Waits at most 100 rounds of 50 ms, about 5 s. It stops early once the file exists and is
        // read-only, or once its path has been requested twice. The extra 300 ms after the loop
        // lets a late write or request land before the asserts.
        for (int i = 0; i < 100 && !(image.exists() && !image.canWrite()) && requests.getOrDefault(path, 0) < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(300);
        idle();
    }

    @Test
    public void recipeImageIsDownloadedOnceMarkedReadOnlyThenReadFromStorage() throws Exception {
        HomeActivity activity = home();
        byte[] served = Files.readAllBytes(Paths.get(System.getProperty("basedir"), "src/main/res/drawable/empty_image.png"));
        URL address = new URL(activity.getString(R.string.url_for_recipes));
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            boolean found = path.endsWith("/img507.jpg");
            // A length of -1 tells HttpExchange to send no body with the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? served.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(served);
            }
        });
        server.start();
        // This path, built from path_to_database plus images/, is the key under which the handler
        // records the request.
        String path = "/" + activity.getString(R.string.path_to_database) + "images/img507.jpg";

        File image = new File(folder, "img507.jpg");
        RecipeFavoritesShoppingTest.openRecipe(activity, "507");
        await(image, path);
        assertArrayEquals(served, Files.readAllBytes(image.toPath()));
        assertFalse(image.canWrite());

        // The count after the first opening is the baseline; reopening must not raise it, which
        // shows the stored file is used.
        int before = requests.get(path);
        RecipeFavoritesShoppingTest.openRecipe(activity, "507");
        await(image, path);
        assertEquals(before, (int) requests.get(path));

        File missing = new File(folder, "img508.jpg");
        RecipeFavoritesShoppingTest.openRecipe(activity, "508");
        await(missing, path.replace("507", "508"));
        assertTrue(requests.containsKey(path.replace("507", "508")));
        // A 404 must not leave a read-only image file behind.
        assertFalse(missing.exists() && !missing.canWrite());
    }
}
