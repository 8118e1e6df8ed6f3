/*
 * Resolves screens by simple class name, so that a same-named class in a more specific package
 * replaces the default one. findClass starts at a configured package, or the app's own, and walks
 * up one package segment at a time until it reaches the base package. createActivity and
 * createFragment instantiate what it finds by reflection and return null when nothing is found or
 * instantiation fails.
 */
package app.navigation;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

public final class ScreenFactory {

    public Class<?> areaClass;

    public Context context;

    public String basePackage;

    public TypedKey defaultItem;

    /**
     * context and basePackage are assigned before defaultItem because createActivity reads both
     * through findClass; a null from createActivity makes getClass() throw here.
     */
    public ScreenFactory(Context context, Class areaClass, String basePackage) {
        this.areaClass = areaClass;
        this.context = context;
        this.basePackage = basePackage;
        this.defaultItem = new TypedKey("", 0, 0, createActivity(DestaquesActivity.class).getClass());
    }

    /**
     * Leaves areaClass null.
     */
    public ScreenFactory(Context context, String basePackage) {
        this.context = context;
        this.basePackage = basePackage;
        this.defaultItem = new TypedKey("", 0, 0, createActivity(DestaquesActivity.class).getClass());
    }

    public BaseActivity createActivity(Class<?> clss) {
        Class<?> activityClass = findClass(clss.getSimpleName());

        if (activityClass == null) {
            return null;
        }

        try {
            // The class's no-argument constructor is called reflectively; the shown callers use
            // only getClass() of the result.
            return (BaseActivity) activityClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e(ScreenFactory.class.getSimpleName(), "Erro ao instanciar a activity encontrada.");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(ScreenFactory.class.getSimpleName(), "Erro ao instanciar a activity encontrada.");
        }
        return null;
    }

    // Procura a classe subindo na hierarquia de pacotes ate o pacote base
    public Class<?> findClass(String className) {

        String packageName = context.getString(R.string.package_name_ralratro_plaza);

        if (packageName.isEmpty()) {
            packageName = context.getPackageName();
        }

        // Example with start package 'a.b.c' and base 'a': tries a.b.c.X, a.b.X, a.X, then logs
        // and returns null; reaching the base package is the only exit besides a hit.
        while (true) {
            try {
                return Class.forName(packageName + "." + className);
            } catch (ClassNotFoundException e) {
                if (packageName.equals(this.basePackage)) {
                    Log.e(ScreenFactory.class.getSimpleName(), "Classe não encontrada no pacote padrão.");
                    return null;
                }
                packageName = packageName.substring(0, packageName.lastIndexOf("."));
            }
        }
    }

    public Fragment createFragment(Class<? extends Fragment> clss) {
        Class<?> fragmentClass = findClass(clss.getSimpleName());

        if (fragmentClass == null) {
            return null;
        }

        try {
            return (Fragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e(ScreenFactory.class.getSimpleName(), "Erro ao instanciar o fragment encontrado.");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(ScreenFactory.class.getSimpleName(), "Erro ao instanciar o fragment encontrado.");
        }
        return null;
    }

}
