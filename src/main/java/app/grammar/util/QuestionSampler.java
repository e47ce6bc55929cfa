package app.grammar.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import leg.bc.models.Question;
import leg.bc.models.Topic;

public class QuestionSampler {
	public ArrayList<Question> questions;
	public QuestionSampler(Context context, String qpId) {

		questions = new ArrayList<Question>();

		Random r = new Random();
		// two random questions per topic, one from each half
		List<Topic> topics = Topic.findTopics(context, qpId);
		for (Topic topic : topics) {
			topic.setQuestiontoTopic(context, topic);
			ArrayList<Question> q = topic.getQuestion();
			if (q.size() > 0) {
				// Example: with 10 questions div is 5, so a falls in 0..4 and b falls in 5..9. A
				// topic of one question has no first half and gives only b.
				int div = q.size() / 2;
				int b = r.nextInt(q.size() - div) + div;
				if (div > 0)
					questions.add(q.get(r.nextInt(div)));
				questions.add(q.get(b));
			}

		}
		// Shuffling breaks up the topic order, so the two picks from a topic are not left side by
		// side.
		Collections.shuffle(questions);
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
