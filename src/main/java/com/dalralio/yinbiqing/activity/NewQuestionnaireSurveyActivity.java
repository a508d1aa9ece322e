/*
 * Page with a title only and no text line.
 */
package com.dalralio.yinbiqing.activity;

public class NewQuestionnaireSurveyActivity extends SimplePageActivity {
    @Override
    protected String title() { return "耳鸣评估"; }
}
