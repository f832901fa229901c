package unnamed;

import it.valrevan.common.textfield.TextInputLayout;

/**
 * Refuses text that is empty or only whitespace; TextInputLayout.validate() does the check.
 */
public class NotEmptyValidator implements TextInputLayout.Validator {
}
