package com.valravia.column;

/**
 * 候选人表
 * 
 */
public interface TbVoteCandidateColumn {

    /**
     * ID
     */
    String ID = "candidateId";

    /**
     * 投票ID
     */
    String I_VOTE_ID = "iVoteId";

    /**
     * 候选人
     */
    String CANDIDATE = "candidate";

    /**
     * 是否被投票
     */
    String VOTED = "voted";

    /**
     * 是
     */
    String VALUE_VOTED_YES = "1";

    /**
     * 本地临时得票数统计
     */
    String TEMP_COUNT = "tempCount";
}
