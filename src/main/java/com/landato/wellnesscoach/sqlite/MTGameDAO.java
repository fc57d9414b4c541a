/*
 * Loads the quiz questions and their answers for one content id, in the language code stored for
 * the user. Database access goes through a shared flag in MTUtils: the method waits while it is
 * set, sets it through lockBase, and clears it in finally. One LEFT JOIN query returns one row per
 * answer. Consecutive rows with the same question id are folded into one MTQuestion that holds its
 * MTResponse list.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landato.wellnesscoach.models.MTQuestion;
import com.landato.wellnesscoach.models.MTQuestion.MTQuestionType;
import com.landato.wellnesscoach.models.MTResponse;
import com.landato.wellnesscoach.models.MTResponse.MTResponseValue;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTGameDAO {
	/**
	 * Returns null when no row matches or an SQLException is raised. Otherwise it returns the
	 * questions in ascending id order.
	 */
	public static ArrayList<MTQuestion> questionsForContentId(Context context, int contentId) {
		String languageCode = MTUserDAO.getLanguageCode(context);
		QueriesLibrary queriesLibrary = null;
		ArrayList<MTQuestion> questions = null;
		try {
			// Polls every 100 ms. An interrupt is only logged, and the wait goes on.
			while (MTUtils.baseIsLocked) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			MTUtils.lockBase();
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase sqLiteDatabase = queriesLibrary.getReadableDatabase();
			String selectQuestions = "SELECT ";
	        selectQuestions += "COALESCE(id_question, 0), ";
	        // The language code becomes part of the column names: a code X selects question_X,
	        // response_X and comment_X. COALESCE turns NULLs into '' or 0.
	        selectQuestions += "COALESCE(question_"+languageCode+", ''), ";
	        selectQuestions += "COALESCE(response_"+languageCode+", ''), ";
	        selectQuestions += "COALESCE(comment_"+languageCode+", ''), ";
	        selectQuestions += "COALESCE(type, 0), ";
	        selectQuestions += "COALESCE(value, 0) ";
	        selectQuestions += "FROM game_questions ";
	        // With a LEFT JOIN, a question with no answers still gives one row. It therefore gets
	        // one response with empty content and value 0, which is MTResponseValueSimple.
	        selectQuestions += "LEFT JOIN game_responses ";
	        selectQuestions += "ON (id_question = question_id AND game_questions.content_id = game_responses.content_id ) ";
	        selectQuestions += "WHERE game_questions.content_id = ? ";
	        // The grouping below needs rows sorted by question id, so each question's rows arrive
	        // together.
	        selectQuestions += "ORDER BY id_question ASC, id_response ASC ";
	        Cursor cursor = sqLiteDatabase.rawQuery(selectQuestions, new String[] {String.valueOf(contentId)});
			if (cursor.moveToFirst()) {
				int currentQuestionId = -1;
				questions = new ArrayList<MTQuestion>();
				do {
					int questionId = cursor.getInt(0);
					// For example, rows with ids 5, 5, 7 give two questions: question 5 with two
					// responses and question 7 with one.
					if (questionId != currentQuestionId) {
						currentQuestionId = questionId;
						MTQuestion mTQuestion = new MTQuestion();
						mTQuestion.setContent(cursor.getString(1));
						// A type code other than 0, 1 or 2 leaves setType uncalled.
						switch (cursor.getInt(4)) {
						case 0:
							mTQuestion.setType(MTQuestionType.MTQuestionTypeSimple);
							break;
						case 1:
							mTQuestion.setType(MTQuestionType.MTQuestionTypeTrueFalse);
							break;
						case 2:
							mTQuestion.setType(MTQuestionType.MTQuestionTypeABC);
							break;

						default:
							break;
						}
						questions.add(mTQuestion);
					}
					MTQuestion mTQuestion = questions.get(questions.size() - 1);
					MTResponse mTResponse = new MTResponse();
					mTResponse.setContent(cursor.getString(2));
					mTResponse.setComment(cursor.getString(3));
					switch (cursor.getInt(5)) {
					case 0:
						mTResponse.setValue(MTResponseValue.MTResponseValueSimple);
						break;
					case 1:
						mTResponse.setValue(MTResponseValue.MTResponseValueWrong);
						break;
					case 2:
						mTResponse.setValue(MTResponseValue.MTResponseValueCorrect);
						break;

					default:
						break;
					}
					mTQuestion.getResponses().add(mTResponse);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException sqlException) {
			Log.v("MTGameDAO", "error while getting questions : " + sqlException);
		}
		finally {
			if (queriesLibrary != null) {
				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			// The flag is cleared directly and always, even after an error.
			MTUtils.baseIsLocked = false;
		}	
		return questions;
	}
}
