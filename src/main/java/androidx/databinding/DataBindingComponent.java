package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates for each app; this app has no
 * binding adapters, so it declares nothing. The mappers' signatures name it.
 */
public interface DataBindingComponent {
}
