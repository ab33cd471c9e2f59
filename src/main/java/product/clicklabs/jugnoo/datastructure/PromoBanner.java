package product.clicklabs.jugnoo.datastructure;

/**
 * The promotions banner of the home screen.
 */
public class PromoBanner {

    private String title, subtitle;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
