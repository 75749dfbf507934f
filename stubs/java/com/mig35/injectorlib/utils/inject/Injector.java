/*
 * Stand-in for the injector library (com.mig35.injectorlib), which no registry serves. Binds
 * @InjectView fields once the content view exists, clears them when it goes, and saves and
 * restores @InjectSavedState fields (primitives, strings, enums, Serializable and Parcelable
 * values) through the instance state.
 */
package com.mig35.injectorlib.utils.inject;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class Injector {

    private static final String KEY_PREFIX = "com.mig35.injectorlib.";

    private final List<Field> mViewFields = new ArrayList<>();
    private final List<Field> mStateFields = new ArrayList<>();

    private Injector(final Object target) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(InjectView.class)) {
                    field.setAccessible(true);
                    mViewFields.add(field);
                } else if (field.isAnnotationPresent(InjectSavedState.class)) {
                    field.setAccessible(true);
                    mStateFields.add(field);
                }
            }
        }
    }

    public static Injector init(final Object target) {
        return new Injector(target);
    }

    public void applyOnActivityCreate(final Activity activity, final Bundle savedInstanceState) {
        restore(activity, savedInstanceState);
    }

    public void applyOnActivityContentChange(final Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    public void applyOnActivitySaveInstanceState(final Activity activity, final Bundle outState) {
        save(activity, outState);
    }

    public void applyOnActivityDestroy(final Activity activity) {
        bind(activity, null);
    }

    public void applyOnFragmentCreate(final Fragment fragment, final Bundle savedInstanceState) {
        restore(fragment, savedInstanceState);
    }

    public void applyOnFragmentViewCreated(final Fragment fragment) {
        bind(fragment, fragment.getView());
    }

    public void applyOnFragmentSaveInstanceState(final Fragment fragment, final Bundle outState) {
        save(fragment, outState);
    }

    public void applyOnFragmentDestroyView(final Fragment fragment) {
        bind(fragment, null);
    }

    private void bind(final Object target, final View root) {
        for (final Field field : mViewFields) {
            set(field, target, root == null ? null : root.findViewById(field.getAnnotation(InjectView.class).value()));
        }
    }

    private static String key(final Field field) {
        return KEY_PREFIX + field.getDeclaringClass().getName() + "." + field.getName();
    }

    private void save(final Object target, final Bundle outState) {
        for (final Field field : mStateFields) {
            final Object value;
            try {
                value = field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Parcelable) {
                outState.putParcelable(key(field), (Parcelable) value);
            } else if (value == null || value instanceof Serializable) {
                outState.putSerializable(key(field), (Serializable) value);
            }
        }
    }

    private void restore(final Object target, final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        savedInstanceState.setClassLoader(target.getClass().getClassLoader());
        for (final Field field : mStateFields) {
            if (savedInstanceState.containsKey(key(field))) {
                final Object value = savedInstanceState.get(key(field));
                if (value != null || !field.getType().isPrimitive()) {
                    set(field, target, value);
                }
            }
        }
    }

    private static void set(final Field field, final Object target, final Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
