package unnamed;

/**
 * The validator of a file name field: a name must not be blank.
 */
public class FileNameValidator extends NotEmptyValidator {
}
