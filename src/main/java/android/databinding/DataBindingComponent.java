package android.databinding;

/**
 * The bindings' component: empty, since the app's binding adapters are all static.
 */
public interface DataBindingComponent {
}
