/*
 * Subclasses FileProvider without adding members, so it behaves exactly like FileProvider.
 */
package valreno.update.common;

import androidx.core.content.FileProvider;

public class UpdateProvider  extends FileProvider {
}
