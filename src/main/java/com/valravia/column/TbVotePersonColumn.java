package com.valravia.column;

/**
 * 投票者表
 * 
 */
public interface TbVotePersonColumn extends BaseColumn {

    /**
     * 投票者表
     */
    String TABLE_NAME = "TbVotePerson";

    /**
     * ID
     */
    String ID = "personId";

    /**
     * 投票ID
     */
    String I_VOTE_ID = "iVoteId";

    /**
     * 候选人ID
     */
    String I_CANDIDATE_ID = "iCandidateId";

    /**
     * 投票人USERNAME
     */
    String USERNAME  = "username";

    /**
     * 投票人名字
     */
    String REAL_NAME = "realName";

}
