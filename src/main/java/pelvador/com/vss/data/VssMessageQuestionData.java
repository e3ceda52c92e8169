package pelvador.com.vss.data;

/**
 * A questionnaire the host published.
 */
public class VssMessageQuestionData {
    private String questionnaire_id;
    private String title;

    public String getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(String questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
