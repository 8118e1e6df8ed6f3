package br.com.ralratro.mobitsplaza.antecipado;

import android.content.Context;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class IntegradorAntecipado {
    public IntegradorAntecipado() {

    }

    /**
     * Resolves iniciarRalsavan(Context, Map) by name on Integrador and invokes it with the Class
     * object as receiver. A renamed or retyped target therefore fails only at runtime, through the
     * declared checked exceptions.
     */
    public static void iniciarRalsavan(Context context, Map<String, Object> params) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> classe = Class.forName("br.com.ralratro.mobitsplaza.integradorantecipado.Integrador");
        Method metodo = classe.getMethod("iniciarRalsavan", Context.class, Map.class);
        metodo.invoke(classe, context, params);
    }

    /**
     * This is the same reflective call as iniciarRalsavan, but it targets iniciarIris.
     */
    static public void iniciarIris(Context context, Map<String, Object> params) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> classe = Class.forName("br.com.ralratro.mobitsplaza.integradorantecipado.Integrador");
        Method metodo = classe.getMethod("iniciarIris", Context.class, Map.class);
        metodo.invoke(classe, context, params);
    }
}
