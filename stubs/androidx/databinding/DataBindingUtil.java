/*
 * Stands in for androidx.databinding's runtime (databinding-runtime, an AAR that is not served):
 * inflates a data-bound layout and binds it through the app's mapper (the runtime finds that
 * mapper by the generated name androidx.databinding.DataBinderMapperImpl; here it is looked up by
 * the app's own name, com.evvalor.androideye.AppDataBinderMapper).
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {
    private static final String APP_MAPPER = "com.evvalor.androideye.AppDataBinderMapper";
    private static List<DataBinderMapper> mappers;

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(root, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        for (DataBinderMapper mapper : getMappers()) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }

    private static synchronized List<DataBinderMapper> getMappers() {
        if (mappers == null) {
            List<DataBinderMapper> found = new ArrayList<>();
            try {
                DataBinderMapper app = (DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance();
                found.add(app);
                found.addAll(app.collectDependencies());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The app's data binder mapper is missing", e);
            }
            mappers = found;
        }
        return mappers;
    }
}
