/*
 * Lists the TbIntegral table's field keys, plus two value sets: three processing outcomes and two
 * visibility statuses.
 */
package com.valravia.column;

public interface TbIntegralColumn  extends BaseColumn {

   
    String TABLE_NAME = "TbIntegral";   
    String ID = "integralId";  
    String TYPE = "type"; 
    String I_RULE_ID = "iRuleId";
    String RANK = "rank";
    String HANDLER = "handler";
    String HANDLER_ID = "handlerId";
    String CERTIFIER = "certifier";
    String SUM_POINT = "sumPoint";    
    /**
     * The key here is eventContent, not content as in TbIntegralRuleColumn.
     */
    String CONTENT = "eventContent";
    String EVENT_TIME = "eventTime";
    String STATUS = "status";
    
    String APPLICANT = "applicant";   
    String APPLICANT_ID  = "applicantId";
    String I_CLASS_ID = "iClassId" ; 
    String MANAGER  =  "manager";
    
    /**
     * Three outcome values, tied by their prefix to the type field: untreated, agreed and refused.
     */
    String VALUE_TYPE_UNTREATED = "未处理";
    String VALUE_TYPE_AGREE = "已同意";
    String VALUE_TYPE_REFUSE = "已拒绝";
    
    String VALUE_STATUS_SHOW = "show";
    String VALUE_STATUS_HIDE = "hide"; 

}
