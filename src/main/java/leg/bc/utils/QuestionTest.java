/*
 * Builds a test for one pack by pooling the questions of all its topics; each getQuestion call
 * reshuffles that pool and returns its first sizeQuestion items.
 */
package leg.bc.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.models.Question;
import leg.bc.models.Topic;

public class QuestionTest {
	
	private ArrayList<Topic> topics;
	private int sizeQuestion = 0;
	
	private ArrayList<Question> mQuestions;
	
	public QuestionTest(Context context, String pack_id) {
		List<Topic> topics = Topic.findTopics(context, pack_id);
		
		mQuestions = new ArrayList<Question>();

		for (Topic topic : topics) {
			topic.setQuestiontoTopic(context, topic);
			
			mQuestions.addAll(topic.getQuestion());
		}
		
		 // The trimmed pack_id must parse as an int; for example, pack 5 with 6 topics gives 12
		 // questions.
		 if (Integer.parseInt(pack_id.trim()) > 3) {
			 sizeQuestion = topics.size()*2;
		 }else {
			 sizeQuestion = 8;
		 }
	}
	
	public int getSize(){
		return sizeQuestion;
	}

	public List<Question> getQuestion() {		
		Collections.shuffle(mQuestions);
		
		// The returned list is a view of the pool, and subList throws if the pool is smaller than
		// sizeQuestion.
		List<Question> questions = mQuestions.subList(0, sizeQuestion);
		
		return questions;
	}
}
