create table User_ (userId BIGINT primary key, companyId BIGINT, screenName VARCHAR(75), emailAddress VARCHAR(254), password_ VARCHAR(75), languageId VARCHAR(75), status INTEGER);
create table Role_ (roleId BIGINT primary key, companyId BIGINT, name VARCHAR(75));
create table Users_Roles (roleId BIGINT, userId BIGINT);
