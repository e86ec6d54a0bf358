/*
 * At application start, makes sure five Content records keyed by contentId exist. Any that are
 * missing are created with placeholder HTML and the creation is logged to standard output. Records
 * already present are left untouched, so edited content survives restarts.
 */
import com.melnerix.presentation.Content

class BootStrap {
    /**
     * Each block looks up one contentId and saves a new record only when the lookup finds nothing,
     * so running this again at every start creates no duplicates.
     */
    def init = { servletContext ->
        if ( !Content.findByContentId('about') ) {
            def c = new Content(contentId: 'about', contentHTML: '<p>No content.</p>')
            System.out.println("[melnerix] Creating content 'about' for the first time...")
            // The return value of save() is not checked, so a record that fails to save is simply
            // tried again by the same lookup on the next start.
            c.save()
        }

        if ( !Content.findByContentId('faq') ) {
            def c = new Content(contentId: 'faq', contentHTML: '<p>No content.</p>')
            System.out.println("[melnerix] Creating content 'faq' for the first time...")
            c.save()
        }

        if ( !Content.findByContentId('team') ) {
            def c = new Content(contentId: 'team', contentHTML: '<p>No content.</p>')
            System.out.println("[melnerix] Creating content 'team' for the first time...")
            c.save()
        }

        if ( !Content.findByContentId('contact') ) {
            def c = new Content(contentId: 'contact', contentHTML: '<p>No content.</p>')
            System.out.println("[melnerix] Creating content 'contact' for the first time...")
            c.save()
        }

        if ( !Content.findByContentId('style') ) {
            // The 'style' entry gets the same paragraph placeholder as the page entries.
            def c = new Content(contentId: 'style', contentHTML: '<p>No content.</p>')
            System.out.println("[melnerix] Creating content 'style' for the first time...")
            c.save()
        }
    }
    /**
     * Nothing is released at shutdown.
     */
    def destroy = {
    }
}
