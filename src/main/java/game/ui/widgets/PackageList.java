/*
 * Collects, in one shared static list, the names from a fixed set of app packages. A name is added
 * when the platform's query answers through the listener and Prefs holds no true flag under that
 * name. Answers arrive through callbacks, so the list can keep filling after it is returned.
 */
package game.ui.widgets;

import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.grid.GameListener;
import game.grid.Prefs;
import java.util.ArrayList;
import java.util.List;

public class PackageList extends Group {
    private static final List<String> pendingPackages = new ArrayList<>();
    
    private static void checkPackage(final String pkg) {
        Services.getInstance().getPlatform().queryPackage(pkg, new GameListener.ActionListener() {

            @Override
            public void onAnimationDone() {
                  if (Prefs.getBool(pkg))
                      return;
                  pendingPackages.add(pkg);
            }
            
        });
    }
    
    public static void registerPackages()
    {
        checkPackage("com.cyrira.witchforest");
        checkPackage("com.cyrira.jewelsblock");
        checkPackage("com.cyrira.jewelsancient");
        checkPackage("com.cyrira.jewelsancient2");
        checkPackage("com.cyrira.fruitwonderland");
        checkPackage("com.cyrira.fruitblock");
    }
    
    public static List<String> getPendingPackages() {
        List<String> list = pendingPackages;
        // An empty list starts the queries. The same list object is returned either way and may
        // grow after this call.
        if (list.size() == 0)
            registerPackages();

        return list;
    }
}
