package app.annotation;

/**
 * interface for a model that has one or more template variables and does something useful with their values
 *
 */
public interface TemplateModel {

	/**
	 * Chooses between regex group extraction and token replacement on each edit.
	 */
	public boolean isRegexEnabled();
	
	public String transformText(String doc);
	
	public String getPattern();
	
	public String[] getVariableNames();	
	
	public void setValue(String varName, String value);

	public String lookupValue(String varName);

	public void setText(String doc);
	
	public String getText();
}
