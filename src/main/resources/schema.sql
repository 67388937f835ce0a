-- Tables and stored procedures for the CompanyInfo lookup and the SCCLogin2 member login (MariaDB).

CREATE TABLE IF NOT EXISTS CompanyInfo (
	Symbol       VARCHAR(32)  NOT NULL PRIMARY KEY,
	Exchange     VARCHAR(16)  NOT NULL,
	Currency     VARCHAR(8)   NOT NULL,
	OpenTime     INT          NOT NULL,    -- HHMM, e.g. 930
	CloseTime    INT          NOT NULL,    -- HHMM, e.g. 1600
	DelayMinutes INT          NOT NULL DEFAULT 0,
	TimeZone     VARCHAR(64)  NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS Member (
	ChartCode    VARCHAR(32)  NOT NULL PRIMARY KEY,
	UserID       VARCHAR(64)  NOT NULL UNIQUE,
	Password     VARCHAR(128) NOT NULL,
	Name         VARCHAR(128) NOT NULL DEFAULT '',
	MemberType   VARCHAR(8)   NOT NULL DEFAULT '',
	MemberStatus VARCHAR(8)   NOT NULL DEFAULT '',
	TermsAgreed  CHAR(1)      NOT NULL DEFAULT 'N',
	MemberRT     VARCHAR(8)   NOT NULL DEFAULT ''
);

DELIMITER //

-- one row: '1' when the user id and password match a member, else '0'
CREATE OR REPLACE PROCEDURE xCheckLogin(IN pUserID VARCHAR(64), IN pPassword VARCHAR(128), IN pIP VARCHAR(64), IN pFlag INT)
BEGIN
	SELECT IF(EXISTS(SELECT 1 FROM Member WHERE UserID = pUserID AND Password = pPassword), '1', '0') AS Result;
END //

-- the member record joined by '|': 0 chart code, 1 user id, 14 member type, 17 member status,
-- 19 password, 20 name, 27 terms agreed, 32 member RT; the other positions are empty
CREATE OR REPLACE PROCEDURE mGetUser(IN pUserID VARCHAR(64), IN pChartCode VARCHAR(32))
BEGIN
	SELECT CONCAT_WS('|', ChartCode, UserID, '', '', '', '', '', '', '', '', '', '', '', '',
		MemberType, '', '', MemberStatus, '', Password, Name, '', '', '', '', '', '',
		TermsAgreed, '', '', '', '', MemberRT) AS Record
	FROM Member WHERE UserID = pUserID OR ChartCode = pChartCode;
END //

CREATE OR REPLACE PROCEDURE mGetUserWithID(IN pUserID VARCHAR(64))
BEGIN
	CALL mGetUser(pUserID, NULL);
END //

CREATE OR REPLACE PROCEDURE mGetUserWithCC(IN pChartCode VARCHAR(32))
BEGIN
	CALL mGetUser(NULL, pChartCode);
END //

DELIMITER ;
