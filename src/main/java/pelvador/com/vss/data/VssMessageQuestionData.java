package pelvador.com.vss.data;

/**
 * A questionnaire the host published.
 */
public class VssMessageQuestionData {
}
